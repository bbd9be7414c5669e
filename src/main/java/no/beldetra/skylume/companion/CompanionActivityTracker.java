/*
 * Decides whether the player is away: either 120000 ms have passed since the last recorded input,
 * or the server has confirmed it, and any input clears both.
 */
package no.beldetra.skylume.companion;

public final class CompanionActivityTracker {
    public static final long AFK_DELAY_MILLIS = 120000L;

    private long lastInputAt;
    private boolean serverConfirmedAfk;

    public CompanionActivityTracker(long nowMillis) {
        this.lastInputAt = nowMillis;
    }

    /**
     * Returns the away state from just before this input, e.g. a last input at 0 and a new input
     * at 120000 returns true.
     */
    public boolean recordInput(long nowMillis) {
        boolean wasAfk = isAfk(nowMillis);
        this.lastInputAt = nowMillis;
        this.serverConfirmedAfk = false;
        return wasAfk;
    }

    public void confirmServerAfk() {
        this.serverConfirmedAfk = true;
    }

    public boolean isAfk(long nowMillis) {
        return this.serverConfirmedAfk || nowMillis - this.lastInputAt >= AFK_DELAY_MILLIS;
    }

    public long lastInputAt() {
        return this.lastInputAt;
    }

    public void reset(long nowMillis) {
        this.lastInputAt = nowMillis;
        this.serverConfirmedAfk = false;
    }
}
