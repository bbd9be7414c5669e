/*
 * Checks that shorthand coin amounts parse to whole coins, and that bad input throws
 * IllegalArgumentException.
 */
package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The coin forms players type in chat, trade lines and tooltips. */
class CoinAmountParserTest {
    @Test
    void readsSuffixesSeparatorsAndDecimals() {
        // 1.5 × 1,000 gives 1,500, commas are dropped, and the spaces around "2 B" are trimmed,
        // giving 2 × 10⁹.
        assertEquals(1_500L, CoinAmountParser.parse("1.5k"));
        assertEquals(2_500_000L, CoinAmountParser.parse("2,500,000"));
        assertEquals(2_000_000_000L, CoinAmountParser.parse(" 2 B "));
    }

    @Test
    void refusesJunkFractionsAndOverflowWithIllegalArgument() {
        // A bare "1.5" is a fraction of a coin, dots are not taken as separators, and "99999999t"
        // is too big for a long.
        for (String junk : new String[] {"mmmt", "", "-5", "1.5", "1.000.000", "99999999t"}) {
            assertThrows(IllegalArgumentException.class, () -> CoinAmountParser.parse(junk), junk);
        }
    }
}
