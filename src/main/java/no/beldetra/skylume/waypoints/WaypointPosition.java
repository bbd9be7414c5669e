package no.beldetra.skylume.waypoints;

import java.util.Locale;

/**
 * An exact world position; waypoints keep fractional coordinates.
 */
public record WaypointPosition(double x, double y, double z) {

    /**
     * Skips the square root; compare the result with a squared distance, e.g. 25 for a radius of
     * 5.
     */
    public double distanceSquared(WaypointPosition other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Short display text used in lists and in shared-waypoint fingerprints: whole values print
     * without a decimal and others with one, e.g. "12, 64.5, -30".
     */
    public String compact() {
        return format(x) + ", " + format(y) + ", " + format(z);
    }

    private static String format(double value) {
        // For example, 12.0 prints "12" and 3.75 prints "3.8".
        return Math.rint(value) == value ? Long.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }
}
