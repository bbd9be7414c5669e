// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import host.HostLog;

/** Shows toasts: each added toast is reported as {@code [toast] title — text} and kept until cleared. */
public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        toasts.add(toast);
        show(toast);
    }

    /** The toast with that id that is still shown, or null. */
    public SystemToast getToast(SystemToast.SystemToastId id) {
        for (SystemToast toast : toasts) {
            if (toast.getToken() == id) return toast;
        }
        return null;
    }

    public void clear() {
        toasts.clear();
    }

    void show(SystemToast toast) {
        HostLog.emit("toast", toast.title().getString() + (toast.message() == null ? "" : " — " + toast.message().getString()));
    }
}
