/*
 * Lists the colors a highlight can use. Config strings are read by exact constant name, and null
 * or unknown values fall back to GOLD.
 */
package no.beldetra.skylume.chat.highlights;

public enum ChatHighlightColor {
    GOLD,
    AQUA,
    YELLOW,
    LIGHT_PURPLE,
    GREEN,
    RED,
    WHITE;

    public static ChatHighlightColor fromConfig(String value) {
        try {
            return value == null ? GOLD : ChatHighlightColor.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return GOLD;
        }
    }
}
