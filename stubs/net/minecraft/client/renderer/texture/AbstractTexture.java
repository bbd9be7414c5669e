// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.renderer.texture;

/** A texture the game can draw with. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
