package no.beldetra.skylume.network;

import java.util.ArrayDeque;

/**
 * Smooths a noisy reading (ping, TPS) for display. Each sample joins a rolling window of the most
 * recent samples; the shown value then moves a fixed share (alpha) of the way from its previous
 * value towards the window's average. The first sample after a reset is shown as it is.
 */
public final class RollingMetricSmoother {
    private final int window;
    private final double alpha;
    private final ArrayDeque<Double> samples = new ArrayDeque<>();
    private double sum;
    /**
     * NaN marks that nothing has been shown since the last reset.
     */
    private double shown = Double.NaN;

    /** Keeps at most {@code window} samples (at least one); alpha is clamped to (0, 1]. */
    public RollingMetricSmoother(int window, double alpha) {
        this.window = Math.max(1, window);
        // Double.MIN_VALUE keeps alpha above 0, so the shown value still moves towards the
        // average.
        this.alpha = Math.max(Double.MIN_VALUE, Math.min(1.0d, alpha));
    }

    /**
     * Adds a sample and returns the new shown value, rounded. With window 5 and alpha 0.35, a
     * shown 20 followed by a sample of 10 gives average 15 and shows 20 + 0.35 * (15 - 20) = 18.
     */
    public int add(double sample) {
        samples.addLast(sample);
        sum += sample;
        // The oldest sample leaves once the window is exceeded, and its value is taken out of sum
        // so sum always matches the window.
        if (samples.size() > window) {
            sum -= samples.removeFirst();
        }
        // At least one sample is present here, so there is no division by zero.
        double average = sum / samples.size();
        shown = Double.isNaN(shown) ? average : shown + alpha * (average - shown);
        return (int) Math.round(shown);
    }

    /** Forgets every sample and the shown value. */
    public void reset() {
        samples.clear();
        sum = 0.0d;
        shown = Double.NaN;
    }
}
