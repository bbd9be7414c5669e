package no.beldetra.skylume.prices;

import java.math.BigDecimal;

/**
 * One price of one item from one feed. {@code ageTimestamp} is the epoch millisecond the feed's
 * data describes (0 or less when unknown); {@code kept} marks a value kept from an earlier fetch
 * because the latest refresh of its feed failed.
 */
public record PriceQuote(BigDecimal coins, MarketFeed feed, long ageTimestamp, boolean kept) {
    /**
     * A quote is stale when it was kept after a failed refresh, when its age is unknown, or when
     * it is older than its feed's stale limit.
     */
    public boolean stale(long nowMillis) {
        // The comparison is strictly greater, so data exactly at the feed's limit still counts as
        // fresh. A timestamp of 0 always counts as stale.
        return kept || ageTimestamp <= 0 || nowMillis - ageTimestamp > feed.staleAfterMillis();
    }
}
