// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** Screen helpers, and the store of the per-screen events (one set per screen instance). */
public final class Screens {
    private static final Map<Screen, Map<Class<?>, Event<?>>> EVENTS = new WeakHashMap<>();

    private Screens() {
    }

    /** The screen's widgets as a live list: adding one adds it to the screen as a renderable widget. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return screen.widgets();
    }

    /**
     * Drops every per-screen event of the screen. The host calls it before (re)initialising a
     * screen, so hooks that AFTER_INIT attaches are not doubled on a resize.
     */
    public static synchronized void resetEvents(Screen screen) {
        EVENTS.remove(screen);
    }

    /** The screen's event of the given listener type, created on first use. */
    @SuppressWarnings("unchecked")
    static synchronized <T> Event<T> event(Screen screen, Class<T> type, Function<T[], T> invokerFactory) {
        return (Event<T>) EVENTS.computeIfAbsent(screen, ignored -> new HashMap<>())
                .computeIfAbsent(type, ignored -> EventFactory.createArrayBacked(type, invokerFactory));
    }
}
