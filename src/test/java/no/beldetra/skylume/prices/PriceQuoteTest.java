package no.beldetra.skylume.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** When a quote counts as stale, and how coin amounts are written. */
class PriceQuoteTest {
    @Test
    void keptUnknownOrTooOldQuotesAreStale() {
        long now = 10_000_000L;
        assertFalse(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, now - 600_000L, false).stale(now));
        assertTrue(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, now - 600_001L, false).stale(now));
        assertTrue(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, now, true).stale(now));
        assertTrue(new PriceQuote(BigDecimal.TEN, MarketFeed.BAZAAR, 0L, false).stale(now));
        assertFalse(new PriceQuote(BigDecimal.TEN, MarketFeed.AVERAGE_BIN_7D, now - 3_600_000L, false).stale(now));
    }

    @Test
    void coinsUseUsGroupingAndOneDecimal() {
        assertEquals("1,234,567.8", PriceTooltipText.coins(new BigDecimal("1234567.84")));
        assertEquals("2,500", PriceTooltipText.coins(new BigDecimal("2500.00")));
        assertEquals("0.1", PriceTooltipText.coins(new BigDecimal("0.05")));
        assertEquals("-42", PriceTooltipText.coins(new BigDecimal("-42")));
        assertEquals("?", PriceTooltipText.coins(null));
    }
}
