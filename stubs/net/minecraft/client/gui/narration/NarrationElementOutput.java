// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Collects the narration text of an element. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
