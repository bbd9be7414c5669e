package no.beldetra.skylume.dungeon;

/**
 * Turns the projected score into milestone alerts for 270 (S) and 300 (S+). A milestone fires
 * when the projection rises to it. It fires again only after the projection has dropped below it
 * and come back, and not within 10 seconds of its last alert, so a projection hovering at the
 * line does not repeat the title.
 */
public final class DungeonScoreAlerts {
    private static final int[] MILESTONES = {270, 300};
    private static final long REPEAT_MILLIS = 10_000;

    private final boolean[] reached = new boolean[MILESTONES.length];
    private final long[] alertedAt = new long[MILESTONES.length];

    /** milestone is the highest score line crossed by this update, or 0 for none. */
    public record Change(int milestone) {
    }

    public DungeonScoreAlerts() {
        reset();
    }

    /** Forgets every crossing, for a new run. */
    public void reset() {
        for (int i = 0; i < MILESTONES.length; i++) {
            reached[i] = false;
            // Half of Long.MIN_VALUE lets now - alertedAt stay positive without overflow, so the
            // first alert always passes the 10-second check. Long.MIN_VALUE itself would overflow
            // to a negative difference.
            alertedAt[i] = Long.MIN_VALUE / 2;
        }
    }

    /**
     * A jump over both lines at once (for example 260 to 305) reports only 300 but marks both as
     * reached.
     */
    public Change update(DungeonScoreEngine.Result score, long now) {
        int milestone = 0;
        for (int i = 0; i < MILESTONES.length; i++) {
            // Dropping below a line re-arms it.
            if (score.projected() < MILESTONES[i]) {
                reached[i] = false;
                continue;
            }
            if (reached[i]) continue;
            reached[i] = true;
            // Inside the cooldown, the line is still marked reached, so that crossing passes
            // silently. Another alert needs a new drop and rise.
            if (now - alertedAt[i] >= REPEAT_MILLIS) {
                alertedAt[i] = now;
                // Lines are checked in ascending order, so a higher milestone overwrites a lower
                // one in the same update.
                milestone = MILESTONES[i];
            }
        }
        return new Change(milestone);
    }
}
