// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import host.HostLog;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** Keyboard input and the system clipboard. */
public class KeyboardHandler {
    /**
     * The text is only kept in memory here; the game reads and writes the system clipboard through
     * GLFW.
     */
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    /** Copies text to the clipboard; the host shows it as {@code [clipboard] text}. */
    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
        HostLog.emit("clipboard", clipboard);
    }

    /**
     * A key event from the window (host hook for typing). With a screen open the screen gets it
     * (a press only if Fabric's allowKeyPress lets it through); otherwise the key mapping bound to
     * the key is held or released, and a press counts a click.
     */
    public void keyPress(long window, int action, KeyEvent event) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            if (action == GLFW.GLFW_RELEASE) screen.keyReleased(event);
            else if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) screen.keyPressed(event);
            return;
        }
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(event.key());
        KeyMapping.set(key, action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(key);
    }
}
