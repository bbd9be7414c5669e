// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** One HUD layer; the host calls it once per frame in the registry's order. */
@FunctionalInterface
public interface HudElement {
    void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
