/*
 * Checks PriceQuote.stale against a fixed clock value, showing that the age limit depends on the
 * feed and that two other inputs make a quote stale at any age.
 */
package no.beldetra.skylume.prices;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** When a quote counts as stale. */
class PriceQuoteTest {
    @Test
    void keptUnknownOrTooOldQuotesAreStale() {
        long now = 10_000_000L;
        // For a bazaar quote, exactly 600,000 ms old is still fresh and one millisecond more is
        // stale, so the ten-minute limit is inclusive.
        assertFalse(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, now - 600_000L, false).stale(now));
        assertTrue(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, now - 600_001L, false).stale(now));
        // With the last argument true, even a quote taken at now is stale.
        assertTrue(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, now, true).stale(now));
        // A timestamp of 0 counts as stale.
        assertTrue(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, 0L, false).stale(now));
        // An hour-old seven-day average quote is still fresh, so this feed has a longer limit than
        // the bazaar.
        assertFalse(new PriceQuote(BigDecimal.TEN, MarketFeed.AVERAGE_BIN_7D, now - 3_600_000L, false).stale(now));
    }
}
