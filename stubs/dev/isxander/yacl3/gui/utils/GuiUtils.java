// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.utils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GuiUtils {
    private GuiUtils() {}

    /**
     * Shows the screen. With keepState the screen is made current again as it is, without being
     * initialised anew, so its widgets and their state survive (used when a popup returns to the
     * screen behind it).
     */
    public static void setScreen(Screen screen, boolean keepState) {
        if (keepState) Minecraft.getInstance().screen = screen;
        else Minecraft.getInstance().setScreen(screen);
    }

    /** The translation of key, or the fallback when the key has no translation. */
    public static Component translatableFallback(String key, Component fallback) {
        Component translated = Component.translatable(key);
        return translated.getString().equals(key) ? fallback : translated;
    }
}
