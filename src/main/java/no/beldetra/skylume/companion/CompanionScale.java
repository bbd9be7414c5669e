/*
 * Holds the companion scale bounds and clamps a value into 0.5 to 2.0. For example, 3.0 becomes
 * 2.0.
 */
package no.beldetra.skylume.companion;

/** Centralized companion scale limits. */
public final class CompanionScale {
    public static final float MINIMUM = 0.5f;
    public static final float MAXIMUM = 2.0f;

    private CompanionScale() {}

    public static float clamp(float value) {
        return Math.max(MINIMUM, Math.min(MAXIMUM, value));
    }
}
