// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/**
 * Per-screen key event, fired by the host before the screen handles a key press; the screen
 * handles it only when the event returns true (false from one listener skips the rest).
 */
public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return Screens.event(screen, AllowKeyPress.class, listeners -> (current, key) -> {
            for (AllowKeyPress listener : listeners) {
                if (!listener.allowKeyPress(current, key)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent key);
    }
}
