// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** A texture drawn from an image in memory; upload() makes pixel changes take effect. */
public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;
    private int uploads;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean useCalloc) {
        this.label = label;
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        // Only counted; the game copies the pixels to the GPU.
        uploads++;
    }

    @Override
    public String toString() {
        return "DynamicTexture[" + label.get() + ", uploads=" + uploads + "]";
    }
}
