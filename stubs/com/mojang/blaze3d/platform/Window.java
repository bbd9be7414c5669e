// Stand-in for Minecraft (com.mojang.blaze3d): minimal host class written from SkyLume's callers.
package com.mojang.blaze3d.platform;

/** The game window: 1920x1080 pixels at GUI scale 3, so the GUI is 640x360. */
public final class Window {
    /**
     * Fixed sizes, where Minecraft reports the real window.
     */
    private static final int SCREEN_WIDTH = 1920;
    private static final int SCREEN_HEIGHT = 1080;
    private static final int GUI_SCALE = 3;

    public int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    public int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    public int getGuiScale() {
        return GUI_SCALE;
    }

    public int getGuiScaledWidth() {
        return SCREEN_WIDTH / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return SCREEN_HEIGHT / GUI_SCALE;
    }

    /** The native window handle; this host has no native window. */
    public long handle() {
        return 0L;
    }
}
