/*
 * Checks that score orders match kinds from closest to loosest for an option field, and that a
 * miss or a blank query scores zero. Only the order of the returned integers is asserted, so the
 * exact values may change while the order holds.
 */
package no.beldetra.skylume.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** How search matches are ranked. */
class ConfigSearchRankerTest {
    @Test
    void closerMatchesRankHigher() {
        // The query differs from the text in surrounding spaces and case, yet it must still
        // outrank every other case below.
        int exact = ConfigSearchRanker.score(" Chat ", "chat", ConfigSearchRanker.Field.OPTION);
        int prefix = ConfigSearchRanker.score("chat", "Chat search", ConfigSearchRanker.Field.OPTION);
        int wordStart = ConfigSearchRanker.score("chat", "Party chat", ConfigSearchRanker.Field.OPTION);
        int inside = ConfigSearchRanker.score("hat", "Party chat", ConfigSearchRanker.Field.OPTION);
        // Both words are present but in the other order, which must still score above zero and
        // below every contiguous match.
        int allWords = ConfigSearchRanker.score("sprint toggle", "Toggle sprint", ConfigSearchRanker.Field.OPTION);
        assertTrue(exact > prefix && prefix > wordStart && wordStart > inside && inside > allWords && allWords > 0);
        assertEquals(0, ConfigSearchRanker.score("ping", "Party chat", ConfigSearchRanker.Field.OPTION));
        // A query of only spaces scores zero like a miss rather than matching every text.
        assertEquals(0, ConfigSearchRanker.score("  ", "Party chat", ConfigSearchRanker.Field.OPTION));
    }
}
