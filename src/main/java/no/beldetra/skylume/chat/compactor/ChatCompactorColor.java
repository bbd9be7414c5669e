/*
 * Colours offered for the compactor counter; fromConfig maps a stored name to a constant and
 * returns the fallback for null or unknown names.
 */
package no.beldetra.skylume.chat.compactor;

public enum ChatCompactorColor {
    DARK_GRAY,
    GRAY,
    WHITE,
    AQUA,
    YELLOW,
    GOLD,
    GREEN,
    RED,
    LIGHT_PURPLE;

    public static ChatCompactorColor fromConfig(String value, ChatCompactorColor fallback) {
        try {
            return valueOf(value == null ? "" : value);
        } catch (IllegalArgumentException exception) {
            return fallback;
        }
    }
}
