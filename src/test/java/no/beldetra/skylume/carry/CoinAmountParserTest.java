package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The coin forms players type in chat, trade lines and tooltips. */
class CoinAmountParserTest {
    @Test
    void readsSuffixesSeparatorsAndDecimals() {
        assertEquals(25_000_000L, CoinAmountParser.parse("25m"));
        assertEquals(1_500L, CoinAmountParser.parse("1.5k"));
        assertEquals(2_500_000L, CoinAmountParser.parse("2,500,000"));
        assertEquals(2_000_000_000L, CoinAmountParser.parse(" 2 B "));
        assertEquals(1_000_000L, CoinAmountParser.parse("1_000_000"));
        assertEquals(3_000_000_000_000L, CoinAmountParser.parse("3t"));
    }

    @Test
    void refusesJunkFractionsAndOverflowWithIllegalArgument() {
        for (String junk : new String[] {"mmmt", "", ".", "-5", "1.5", "1.000.000", "5mm", "99999999t"}) {
            assertThrows(IllegalArgumentException.class, () -> CoinAmountParser.parse(junk), junk);
        }
    }
}
