package no.beldetra.skylume.prices;

import java.math.BigDecimal;
import java.util.Map;

/**
 * What SkyLume holds for one feed: the last good data (null before the first successful fetch),
 * when it was fetched, and the error of the latest refresh ("" when it succeeded). When a refresh
 * fails the earlier data is kept and the state counts as stale.
 */
public record MarketFeedState(MarketFeed feed, Data data, long fetchedAt, String error) {
    public MarketFeedState {
        // A null error is stored as "", so stale() can never see null.
        error = error == null ? "" : error;
    }

    /** True when the latest refresh failed, so the data shown is an earlier copy. */
    public boolean stale() {
        // Only the error decides this; the age of fetchedAt is not checked here.
        return !error.isBlank();
    }

    /**
     * Parsed contents of one feed: prices per kind and item id, display names by item id (may
     * hold § codes), bazaar activity by product id, and the epoch millisecond the data describes.
     */
    public record Data(Map<PriceKind, Map<String, BigDecimal>> prices, Map<String, String> itemNames,
                       Map<String, BazaarActivity> bazaarActivity, long updatedAt) {
        public Data {
            // Map.copyOf copies only the outer map; each inner map of prices per kind stays the
            // one passed in.
            prices = Map.copyOf(prices == null ? Map.of() : prices);
            itemNames = Map.copyOf(itemNames == null ? Map.of() : itemNames);
            bazaarActivity = Map.copyOf(bazaarActivity == null ? Map.of() : bazaarActivity);
        }
    }
}
