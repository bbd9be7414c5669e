package no.beldetra.skylume.prices;

import java.util.Map;

/** Every quote known for one SkyBlock item id, at most one per price kind. */
public record ItemMarketPrice(String id, Map<PriceKind, PriceQuote> quotes) {
    public ItemMarketPrice {
        // A null map becomes empty; Map.copyOf also throws on a null key or value.
        quotes = Map.copyOf(quotes == null ? Map.of() : quotes);
    }

    /** The quote of that kind, or null when no feed priced the item that way. */
    public PriceQuote quote(PriceKind kind) {
        return quotes.get(kind);
    }
}
