package no.beldetra.skylume;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

import no.beldetra.skylume.qol.CursorRetentionState;

import org.lwjgl.glfw.GLFW;

/** Captures cursor coordinates before a vanilla screen closes and through the mouse-grab transition. */
public final class CursorPositionRetention {
    /**
     * Holds one shared state for the whole client, so only the most recent grab can be restored.
     */
    private static final CursorRetentionState STATE = new CursorRetentionState();

    private CursorPositionRetention() {}

    /**
     * Records the free cursor position before the grab moves it, so a later release can put it
     * back there.
     */
    public static void beforeMouseGrab(double x, double y) {
        STATE.rememberOriginal(x, y);
    }

    /** Keeps the original free-cursor GLFW coordinates while Minecraft grabs for gameplay. */
    public static void afterMouseGrab(double centreX, double centreY) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        STATE.rememberGrabCentre(centreX, centreY, System.nanoTime(), settings.rememberMenuCursorPosition);
    }

    /** Moves the cursor back to the remembered position after a recent grab; returns null when nothing is restored. */
    public static CursorRetentionState.Position afterMouseRelease(double centreX, double centreY) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // The timeout comes from settings in milliseconds and is converted to nanoseconds to match
        // System.nanoTime; a release too long after the grab, or with the setting off, gets null.
        CursorRetentionState.Position restored = STATE.consumeRestore(
                centreX,
                centreY,
                System.nanoTime(),
                settings.rememberMenuCursorPosition,
                TimeUnit.MILLISECONDS.toNanos(settings.cursorRestoreTimeoutMillis));
        if (restored == null) {
            return null;
        }
        // Releases the mouse straight at the remembered coordinates instead of the window centre
        // the caller passed in.
        InputConstants.grabOrReleaseMouse(Minecraft.getInstance().getWindow(), GLFW.GLFW_CURSOR_NORMAL, restored.x(), restored.y());
        return restored;
    }

    public static void clear() {
        STATE.clear();
    }
}
