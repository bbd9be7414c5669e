package no.beldetra.skylume.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Tick-rate estimation from per-tick server packets, and the display smoothing. */
class ServerTickRateEstimatorTest {
    /**
     * Times are in nanoseconds.
     */
    private static final long SECOND = 1_000_000_000L;

    @Test
    void countsDistinctTicksOverTheWindow() {
        ServerTickRateEstimator estimator = new ServerTickRateEstimator(0L);
        // Ten ticks a second for four seconds, each id sent twice.
        for (int tick = 0; tick < 40; tick++) {
            // Ids need not increase. A repeat 1 ns later is the same tick and must not count
            // twice.
            estimator.observe(-tick, tick * SECOND / 10);
            estimator.observe(-tick, tick * SECOND / 10 + 1);
        }
        // Half a second of data is too little, so the estimate is still calculating.
        assertTrue(estimator.snapshot(SECOND / 2).calculating());
        ServerTickRateEstimator.Snapshot snapshot = estimator.snapshot(4 * SECOND);
        assertFalse(snapshot.calculating());
        assertTrue(snapshot.available());
        // 40 distinct ticks over 4 s is about 10 per second.
        assertEquals(10.0d, snapshot.ticksPerSecond(), 0.5d);
        // Nothing for longer than the window: no estimate rather than a wrong one.
        assertFalse(estimator.snapshot(10 * SECOND).available());
    }

    @Test
    void burstsAreCappedAtTwentyAndResetStartsOver() {
        ServerTickRateEstimator estimator = new ServerTickRateEstimator(0L);
        for (int tick = 0; tick < 200; tick++) {
            // 200 distinct ticks within 200 ns would be an absurd rate, and the result is held at
            // 20.
            estimator.observe(tick, 2 * SECOND + tick);
        }
        assertEquals(20.0d, estimator.snapshot(2 * SECOND + 500).ticksPerSecond());
        // Reset discards all observations, so the estimate starts calculating again.
        estimator.reset(3 * SECOND);
        assertTrue(estimator.snapshot(3 * SECOND + 1).calculating());
    }

    @Test
    void smootherEasesTowardsTheWindowAverage() {
        RollingMetricSmoother smoother = new RollingMetricSmoother(2, 0.5d);
        // With a window of 2 and factor 0.5, the first value comes back unchanged.
        assertEquals(20, smoother.add(20));
        assertEquals(18, smoother.add(10));  // average 15, halfway from 20
        assertEquals(14, smoother.add(10));  // the 20 left the window: average 10
        smoother.reset();
        // After reset the first value again comes back unchanged.
        assertEquals(7, smoother.add(7));
    }
}
