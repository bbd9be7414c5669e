/*
 * Parses the animation level from config by exact, case-sensitive constant name; null or any other
 * text gives SUBTLE.
 */
package no.beldetra.skylume.companion;

public enum CompanionAnimationLevel {
    OFF,
    SUBTLE,
    FULL;

    public static CompanionAnimationLevel fromConfig(String value) {
        if (value == null) {
            return SUBTLE;
        }
        try {
            return valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return SUBTLE;
        }
    }
}
