package no.beldetra.skylume.qol;

/**
 * Remembers where the free cursor was when a menu closed (the game then grabs the mouse and
 * centres it), so that the next menu opening soon after can put the cursor back there once.
 * Positions are window coordinates; the restored position keeps its distance from the window
 * centre, so it follows the centre if the window was resized in between.
 */
public final class CursorRetentionState {
    /**
     * All state is guarded by this object's lock; every method is synchronized.
     */
    private Position original;
    private boolean originalPending;
    private Position grabCentre;
    private long grabbedAtNanos;

    /** The free cursor position just before the game grabs the mouse. */
    public synchronized void rememberOriginal(double x, double y) {
        original = new Position(x, y);
        originalPending = true;
    }

    /**
     * The grab happened and centred the cursor. Only a grab right after
     * {@link #rememberOriginal} arms a restore, and only while the feature is enabled.
     */
    public synchronized void rememberGrabCentre(double centreX, double centreY, long nowNanos, boolean enabled) {
        // A grab without a fresh rememberOriginal forgets everything, so an old position is never
        // restored after an unrelated grab.
        if (!enabled || !originalPending) {
            clear();
            return;
        }
        // Cleared so that a second grab cannot re-arm the same position.
        originalPending = false;
        grabCentre = new Position(centreX, centreY);
        grabbedAtNanos = nowNanos;
    }

    /**
     * The mouse was released (a menu opened) with the cursor at the window centre. Returns where
     * to put the cursor when a grab is armed, the feature is enabled and the release comes within
     * the timeout; otherwise null. Either way the armed position is used up.
     */
    public synchronized Position consumeRestore(double centreX, double centreY, long nowNanos, boolean enabled,
            long timeoutNanos) {
        Position from = original;
        Position centre = grabCentre;
        long elapsed = nowNanos - grabbedAtNanos;
        // Cleared before the checks, so each armed position is offered at most once.
        clear();
        // A negative elapsed time is treated like a timeout.
        if (!enabled || centre == null || elapsed < 0 || elapsed > timeoutNanos) {
            return null;
        }
        // A non-null centre implies a non-null original, since arming requires one. Example: left
        // at (300, 200) with centre (400, 250); reopened with centre (500, 300) gives (400, 250).
        return new Position(from.x() - centre.x() + centreX, from.y() - centre.y() + centreY);
    }

    /** Forgets any remembered position. */
    public synchronized void clear() {
        original = null;
        originalPending = false;
        grabCentre = null;
        grabbedAtNanos = 0L;
    }

    /** A cursor position in window coordinates. */
    public record Position(double x, double y) {
    }
}
