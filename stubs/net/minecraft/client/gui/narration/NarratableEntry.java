// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.narration;

/** An element the screen narrator can read out. */
public interface NarratableEntry {
    default void updateNarration(NarrationElementOutput output) {
    }
}
