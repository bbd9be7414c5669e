// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components.toasts;

import host.HostLog;

/** Shows toasts: each added toast is reported as {@code [toast] title — text}. */
public class ToastManager {
    public void addToast(SystemToast toast) {
        // Logs; nothing is shown.
        HostLog.emit("toast", toast.title().getString() + (toast.message() == null ? "" : " — " + toast.message().getString()));
    }
}
