/*
 * Estimates movement speed from timestamped position samples and converts a remaining distance
 * into an arrival time in seconds. Callers pass positions with millisecond timestamps to update,
 * and estimatedSeconds reads the smoothed speed; a null position or reset clears all state.
 */
package no.beldetra.skylume.waypoints;

public final class WaypointTravelEstimator {
    private static final double MIN_SPEED_FOR_ETA = 0.4;
    private static final double MAX_PLAUSIBLE_SPEED = 80.0;
    private static final double SMOOTHING = 0.22;

    private WaypointPosition lastPosition;
    private long lastSampleAt;
    private double smoothedBlocksPerSecond;

    public void update(WaypointPosition position, long now) {
        if (position == null) {
            reset();
            return;
        }
        // The first sample after a reset only records position and time, since speed needs two
        // samples.
        if (lastPosition == null || lastSampleAt <= 0L) {
            lastPosition = position;
            lastSampleAt = now;
            return;
        }

        double elapsedSeconds = (now - lastSampleAt) / 1000.0;
        double distance = Math.sqrt(lastPosition.distanceSquared(position));
        lastPosition = position;
        lastSampleAt = now;

        // Samples under 40 ms apart still replace the stored position, so their distance is
        // dropped rather than accumulated.
        if (elapsedSeconds <= 0.04) return;
        // A long gap between samples makes the old speed meaningless
        if (elapsedSeconds > 3.0) {
            smoothedBlocksPerSecond = 0.0;
            return;
        }

        double instantSpeed = distance / elapsedSeconds;
        // A jump such as 100 units in one second exceeds 80 per second and is treated as a
        // teleport.
        if (!Double.isFinite(instantSpeed) || instantSpeed > MAX_PLAUSIBLE_SPEED) {
            smoothedBlocksPerSecond = 0.0;
            return;
        }

        if (smoothedBlocksPerSecond <= 0.0) {
            smoothedBlocksPerSecond = instantSpeed;
        } else {
            // Exponential smoothing: at 4.0 with an instant speed of 10.0, the speed becomes 4.0 +
            // 6.0 * 0.22 = 5.32.
            smoothedBlocksPerSecond += (instantSpeed - smoothedBlocksPerSecond) * SMOOTHING;
        }
        // Let the speed decay faster while standing almost still
        if (instantSpeed < 0.05) smoothedBlocksPerSecond *= 0.9;
    }

    public long estimatedSeconds(double distance) {
        // Returns -1 when the distance is invalid or the speed is below 0.4, so callers can show
        // no estimate.
        if (!Double.isFinite(distance) || distance < 0.0 || smoothedBlocksPerSecond < MIN_SPEED_FOR_ETA) return -1L;
        // Capped at 99:59:59
        return Math.min(359_999L, Math.max(0L, (long) Math.ceil(distance / smoothedBlocksPerSecond)));
    }

    public double smoothedBlocksPerSecond() {
        return smoothedBlocksPerSecond;
    }

    public void reset() {
        lastPosition = null;
        lastSampleAt = 0L;
        smoothedBlocksPerSecond = 0.0;
    }
}
