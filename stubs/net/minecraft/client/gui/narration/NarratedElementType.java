// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.narration;

/** The kinds of narration text. */
public enum NarratedElementType {
    TITLE,
    HINT
}
