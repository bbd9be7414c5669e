package no.beldetra.skylume.qol;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Clock widget formats; both show seconds. */
public enum ClockDisplayFormat {
    /** European 24-hour clock, e.g. 19:30:12. */
    TWENTY_FOUR_HOUR("HH:mm:ss"),
    /** 12-hour clock with AM/PM, e.g. 7:30:12 PM. */
    TWELVE_HOUR("h:mm:ss a");

    private final DateTimeFormatter formatter;

    ClockDisplayFormat(String pattern) {
        // Locale.ROOT keeps the AM/PM marker and the digits the same on every system locale.
        this.formatter = DateTimeFormatter.ofPattern(pattern, Locale.ROOT);
    }

    public String format(LocalTime time) {
        return formatter.format(time);
    }

    /** A null or unknown stored name gives the 24-hour clock; this never throws. */
    public static ClockDisplayFormat fromConfig(String value) {
        if (value == null) {
            return TWENTY_FOUR_HOUR;
        }
        try {
            // valueOf matches the exact constant name, case included, so "twelve_hour" falls back
            // to the 24-hour clock.
            return valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return TWENTY_FOUR_HOUR;
        }
    }
}
