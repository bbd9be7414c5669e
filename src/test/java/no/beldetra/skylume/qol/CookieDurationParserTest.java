package no.beldetra.skylume.qol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Only unambiguous durations are taken from a cookie lore. */
class CookieDurationParserTest {
    @Test
    void keywordsSeveralUnitsOrACompactLineQualify() {
        assertEquals(183_900_000L, CookieDurationParser.parseMillis(List.of("Booster Cookie", "Duration: 2d 3h 5m")));
        assertEquals(5_400_000L, CookieDurationParser.parseMillis(List.of("Time left:", "1 hour 30 minutes")));
        assertEquals(1_800_000L, CookieDurationParser.parseMillis(List.of("Stats", "30m")));
        assertEquals(330_000L, CookieDurationParser.parseMillis(List.of("5m 30s")));
    }

    @Test
    void loneNumbersAndGluedUnitsAreIgnored() {
        assertEquals(0L, CookieDurationParser.parseMillis(List.of("Gain 20% more coins for 4 days of fun")));
        assertEquals(0L, CookieDurationParser.parseMillis(List.of("1h30m")));
        assertEquals(0L, CookieDurationParser.parseMillis(null));
    }
}
