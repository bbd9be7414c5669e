// Stand-in for Minecraft (com.mojang.blaze3d): minimal host class written from SkyLume's callers.
package com.mojang.blaze3d.platform;

/** An ARGB image in memory, all pixels transparent black at first. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int color) {
        pixels[index(x, y)] = color;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return y * width + x;
    }

    /**
     * Frees nothing, unlike Minecraft, which frees native memory.
     */
    @Override
    public void close() {
    }
}
