// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.renderer.rendertype;

/** The world render types SkyLume draws with. */
public final class RenderTypes {
    public static final RenderType LINES_TRANSLUCENT = new RenderType("lines_translucent");

    private RenderTypes() {
    }
}
