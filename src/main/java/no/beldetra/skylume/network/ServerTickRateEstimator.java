package no.beldetra.skylume.network;

import java.util.ArrayDeque;

/**
 * Estimates the server's ticks per second from packets the server sends once per tick (each
 * carries an id; a repeat of the previous id is the same tick and is not counted again). The rate
 * is the number of ticks seen in the last {@link #WINDOW_NANOS}, divided by that span (or by the
 * time since the reset while it is shorter), capped at the server's 20 ticks per second.
 */
public final class ServerTickRateEstimator {
    /** Ticks older than three seconds no longer count. */
    static final long WINDOW_NANOS = 3_000_000_000L;
    /** For the first second after a reset the estimate is still being calculated. */
    static final long WARMUP_NANOS = 1_000_000_000L;
    /**
     * Bunched packets can count more than 20 in a second, so the rate is capped.
     */
    private static final double MAX_TPS = 20.0d;

    private final ArrayDeque<Long> ticks = new ArrayDeque<>();
    private long startNanos;
    private boolean hasLastId;
    private int lastId;

    public ServerTickRateEstimator(long nowNanos) {
        // Construction starts the first warm-up at nowNanos.
        reset(nowNanos);
    }

    /** Counts one server tick at {@code nowNanos}, unless the id repeats the previous one. */
    public synchronized void observe(int packetId, long nowNanos) {
        // Only the immediately preceding id is compared; an id that returns later counts again.
        if (hasLastId && packetId == lastId) {
            return;
        }
        hasLastId = true;
        lastId = packetId;
        ticks.addLast(nowNanos);
        // Pruning here as well keeps the deque bounded when snapshot is seldom called.
        prune(nowNanos);
    }

    /**
     * The estimate at {@code nowNanos}: calculating during the first second after a reset,
     * unavailable when no tick arrived within the window, otherwise ticks per second.
     */
    public synchronized Snapshot snapshot(long nowNanos) {
        // Old ticks are dropped before counting. Every method is synchronized, so observe and
        // snapshot may come from different threads.
        prune(nowNanos);
        long elapsed = nowNanos - startNanos;
        if (elapsed < WARMUP_NANOS) {
            return new Snapshot(true, false, 0.0d);
        }
        if (ticks.isEmpty()) {
            return new Snapshot(false, false, 0.0d);
        }
        // Before three seconds the rate uses the elapsed time: 30 ticks 1.5 s after reset give 20.
        // After that, 54 ticks over 3 s give 18.
        double seconds = Math.min(elapsed, WINDOW_NANOS) / 1_000_000_000.0d;
        return new Snapshot(false, true, Math.min(MAX_TPS, ticks.size() / seconds));
    }

    /** Forgets every tick and starts a new warm-up at {@code nowNanos}. */
    public synchronized void reset(long nowNanos) {
        ticks.clear();
        // Clearing the last id lets the first packet after a reset count even if its id matches.
        hasLastId = false;
        startNanos = nowNanos;
    }

    private void prune(long nowNanos) {
        // Only ticks strictly older than the window go; a tick exactly three seconds old stays.
        while (!ticks.isEmpty() && nowNanos - ticks.peekFirst() > WINDOW_NANOS) {
            ticks.removeFirst();
        }
    }

    /** One estimate; {@code ticksPerSecond} is meaningful only when available and not calculating. */
    public record Snapshot(boolean calculating, boolean available, double ticksPerSecond) {
    }
}
