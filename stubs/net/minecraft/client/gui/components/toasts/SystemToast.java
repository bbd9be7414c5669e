// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/** A plain toast with a title and one line of text, shown for its id's display time. */
public class SystemToast {
    private final Component title;
    private final Component message;

    /**
     * Drops the id and its display time, unlike Minecraft.
     */
    public SystemToast(SystemToastId id, Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.addToast(new SystemToast(id, title, message));
    }

    public Component title() {
        return title;
    }

    public Component message() {
        return message;
    }

    /** Identifies a kind of toast and how long it stays, in milliseconds. */
    public static class SystemToastId {
        public final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }
    }
}
