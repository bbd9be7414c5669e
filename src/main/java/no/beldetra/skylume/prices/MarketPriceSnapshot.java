package no.beldetra.skylume.prices;

import java.util.Map;

/**
 * An immutable view of every feed at one moment: the feed states, the merged prices by item id,
 * and the errors of the feeds the request asked for ("" when they all loaded).
 */
public record MarketPriceSnapshot(Map<MarketFeed, MarketFeedState> feeds, Map<String, ItemMarketPrice> prices,
                                  String error) {
    /**
     * One shared instance, so callers can compare against it by identity to tell whether anything
     * has been published yet.
     */
    private static final MarketPriceSnapshot LOADING = new MarketPriceSnapshot(Map.of(), Map.of(), "");

    public MarketPriceSnapshot {
        // Map.copyOf freezes both maps, so a published snapshot never changes even when the worker
        // later replaces states. A null map becomes empty, and Map.copyOf throws on null keys or
        // values.
        feeds = Map.copyOf(feeds == null ? Map.of() : feeds);
        prices = Map.copyOf(prices == null ? Map.of() : prices);
        error = error == null ? "" : error;
    }

    /** The empty snapshot used before any feed has loaded. */
    public static MarketPriceSnapshot loadingSnapshot() {
        return LOADING;
    }

    /** The prices of that item; an unknown id gives an entry without quotes, never null. */
    public ItemMarketPrice price(String id) {
        ItemMarketPrice price = prices.get(id);
        // The fallback is built per call and is not stored in prices.
        return price != null ? price : new ItemMarketPrice(id, Map.of());
    }
}
