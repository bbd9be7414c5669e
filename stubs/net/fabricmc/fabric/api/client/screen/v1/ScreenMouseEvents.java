// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Per-screen mouse events, fired by the host before the screen handles the input; the screen
 * handles it only when the allow event returns true (false from one listener skips the rest).
 */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    /**
     * Unlike Fabric API, this stub hands out an event for any screen on first call, even one the
     * host has not initialised. Fabric API throws IllegalStateException when a screen's per-screen
     * events were never set up by its init.
     */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return Screens.event(screen, AllowMouseClick.class, listeners -> (current, click) -> {
            for (AllowMouseClick listener : listeners) {
                if (!listener.allowMouseClick(current, click)) {
                    return false;
                }
            }
            return true;
        });
    }

    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
        return Screens.event(screen, AllowMouseRelease.class, listeners -> (current, click) -> {
            for (AllowMouseRelease listener : listeners) {
                if (!listener.allowMouseRelease(current, click)) {
                    return false;
                }
            }
            return true;
        });
    }

    public static Event<AllowMouseDrag> allowMouseDrag(Screen screen) {
        return Screens.event(screen, AllowMouseDrag.class, listeners -> (current, click, horizontalAmount, verticalAmount) -> {
            for (AllowMouseDrag listener : listeners) {
                if (!listener.allowMouseDrag(current, click, horizontalAmount, verticalAmount)) {
                    return false;
                }
            }
            return true;
        });
    }

    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return Screens.event(screen, AllowMouseScroll.class, listeners -> (current, mouseX, mouseY, horizontalAmount, verticalAmount) -> {
            for (AllowMouseScroll listener : listeners) {
                if (!listener.allowMouseScroll(current, mouseX, mouseY, horizontalAmount, verticalAmount)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent click);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(Screen screen, MouseButtonEvent click);
    }

    @FunctionalInterface
    public interface AllowMouseDrag {
        boolean allowMouseDrag(Screen screen, MouseButtonEvent click, double horizontalAmount, double verticalAmount);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
