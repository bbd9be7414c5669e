/*
 * Turns successive scoreboard purse readings into occasional coin events. observe compares each
 * reading with the previous one, which is kept as the baseline, and adds positive differences to a
 * pending gain; any drop discards the pending gain. flushIfDue releases the pending gain once it
 * has waited at least five seconds, choosing a tier by size and enforcing a cooldown for each
 * tier. resetForContext clears the baseline and opens an eight-second window in which observe only
 * re-baselines. Calling flushIfDue alone, or calling observe with an empty reading, still releases
 * a gain that is due.
 */
package no.beldetra.skylume.companion;

import java.util.Optional;
import java.util.OptionalLong;

/**
 * Aggregates scoreboard purse gains into coin events.
 */
public final class CompanionPurseTracker {
    public static final long CONTEXT_SUPPRESSION_MILLIS = 8_000L;
    public static final long AGGREGATION_MILLIS = 5_000L;
    public static final long HAPPY_COOLDOWN_MILLIS = 20_000L;
    public static final long EXCITED_COOLDOWN_MILLIS = 60_000L;
    private OptionalLong baseline = OptionalLong.empty();
    private long suppressedUntil;
    private long pendingGain;
    private long pendingStartedAt;
    /**
     * Set to half of Long.MIN_VALUE so that nowMillis minus this value cannot overflow, and the
     * first event of each tier is never blocked by its cooldown.
     */
    private long lastHappyAt = Long.MIN_VALUE / 2;
    private long lastExcitedAt = Long.MIN_VALUE / 2;

    /** Drops any partial aggregation and re-baselines after a context change. */
    public void resetForContext(long nowMillis) {
        baseline = OptionalLong.empty();
        pendingGain = 0;
        pendingStartedAt = 0;
        suppressedUntil = nowMillis + CONTEXT_SUPPRESSION_MILLIS;
    }

    public Optional<CompanionGameEvent> observe(OptionalLong current, boolean allowed, long nowMillis) {
        // A missing reading leaves the baseline unchanged but still lets a due gain flush.
        if (current == null || current.isEmpty()) return flushIfDue(nowMillis);
        long value = current.getAsLong();
        // While readings are disallowed or suppressed, the latest value is still tracked, so the
        // gap is not counted as a gain when tracking resumes.
        if (!allowed || nowMillis < suppressedUntil) {
            baseline = OptionalLong.of(value);
            pendingGain = 0;
            pendingStartedAt = 0;
            return Optional.empty();
        }
        if (baseline.isEmpty()) {
            baseline = OptionalLong.of(value);
            return Optional.empty();
        }
        long delta = value - baseline.getAsLong();
        baseline = OptionalLong.of(value);
        if (delta > 0) {
            // The window starts at the first positive delta only. Gains at t=0 and t=3000 flush
            // together at t>=5000.
            if (pendingGain == 0) pendingStartedAt = nowMillis;
            pendingGain = saturatingAdd(pendingGain, delta);
        } else if (delta < 0) {
            pendingGain = 0;
            pendingStartedAt = 0;
        }
        return flushIfDue(nowMillis);
    }

    public Optional<CompanionGameEvent> flushIfDue(long nowMillis) {
        if (pendingGain <= 0 || nowMillis - pendingStartedAt < AGGREGATION_MILLIS) return Optional.empty();
        long gain = pendingGain;
        // The pending gain is cleared before the cooldown checks, so a gain that a cooldown blocks
        // is dropped rather than kept.
        pendingGain = 0;
        pendingStartedAt = 0;
        if (gain >= 100_000L) {
            if (nowMillis - lastExcitedAt < EXCITED_COOLDOWN_MILLIS) return Optional.empty();
            lastExcitedAt = nowMillis;
            return Optional.of(new CompanionGameEvent(CompanionGameEvent.Type.COINS_MAJOR, gain, "scoreboard:purse"));
        }
        if (gain >= 1_000L) {
            if (nowMillis - lastHappyAt < HAPPY_COOLDOWN_MILLIS) return Optional.empty();
            lastHappyAt = nowMillis;
            return Optional.of(new CompanionGameEvent(CompanionGameEvent.Type.COINS_GAINED, gain, "scoreboard:purse"));
        }
        // Gains below 1,000 are discarded without an event.
        return Optional.empty();
    }

    public long pendingGain() { return pendingGain; }
    /**
     * Returns Long.MAX_VALUE instead of wrapping. Here both arguments are non-negative.
     */
    private static long saturatingAdd(long left, long right) {
        if (Long.MAX_VALUE - left < right) return Long.MAX_VALUE;
        return left + right;
    }
}
