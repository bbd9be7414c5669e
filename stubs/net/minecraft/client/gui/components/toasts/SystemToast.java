// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/** A plain toast with a title and one line of text, shown for its id's display time. */
public class SystemToast {
    private final SystemToastId id;
    private Component title;
    private Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.addToast(new SystemToast(id, title, message));
    }

    /** Updates the shown toast with the same id, or adds a new one. */
    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component message) {
        SystemToast shown = manager.getToast(id);
        if (shown == null) {
            add(manager, id, title, message);
        } else {
            shown.title = title;
            shown.message = message;
            manager.show(shown);
        }
    }

    public SystemToastId getToken() {
        return id;
    }

    public Component title() {
        return title;
    }

    public Component message() {
        return message;
    }

    /** Identifies a kind of toast and how long it stays, in milliseconds (5000 by default). */
    public static class SystemToastId {
        public final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }

        public SystemToastId() {
            this(5000L);
        }
    }
}
