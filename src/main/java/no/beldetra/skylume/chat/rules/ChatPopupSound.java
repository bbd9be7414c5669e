/*
 * Parses a config string into a popup sound, ignoring surrounding spaces and case; null, blank or
 * unknown values fall back to PLING.
 */
package no.beldetra.skylume.chat.rules;

import java.util.Locale;

public enum ChatPopupSound {
    NONE, BELL, DING, PLING, GOAT_HORN;

    public static ChatPopupSound fromConfig(String value) {
        if (value == null || value.isBlank()) return PLING;
        try {
            return valueOf(value.strip().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return PLING;
        }
    }
}
