// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/** Ids of the vanilla HUD layers that mod elements are attached around, in vanilla draw order. */
public final class VanillaHudElements {
    public static final Identifier OVERLAY_MESSAGE = Identifier.fromNamespaceAndPath("minecraft", "overlay_message");
    public static final Identifier CHAT = Identifier.fromNamespaceAndPath("minecraft", "chat");

    private VanillaHudElements() {
    }
}
