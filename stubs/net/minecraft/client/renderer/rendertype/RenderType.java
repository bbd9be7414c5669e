// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.renderer.rendertype;

/** A named way of drawing world geometry. */
public record RenderType(String name) {
}
