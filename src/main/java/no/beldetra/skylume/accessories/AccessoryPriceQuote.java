package no.beldetra.skylume.accessories;

/**
 * A price of one item for the planner, in whole coins: where it came from, when the market data
 * was taken (epoch ms) and how far it can be trusted.
 */
public record AccessoryPriceQuote(String itemId, boolean known, long coins, Source source, long updatedAt,
                                  Confidence confidence) {
    public enum Source { UNKNOWN, CRAFT, BAZAAR, AUCTION }

    /** HIGH for a fresh market price, LOW for a stale one or none. */
    public enum Confidence { HIGH, LOW }

    public AccessoryPriceQuote {
        itemId = AccessoryDefinition.normalizeId(itemId);
        // Negative prices are clamped to 0 coins.
        coins = Math.max(0L, coins);
        source = source == null ? Source.UNKNOWN : source;
        // A missing source becomes UNKNOWN and a missing confidence becomes LOW, so neither field
        // is ever null.
        confidence = confidence == null ? Confidence.LOW : confidence;
    }

    public static AccessoryPriceQuote unknown(String itemId) {
        // known false, 0 coins, no timestamp and LOW confidence.
        return new AccessoryPriceQuote(itemId, false, 0L, Source.UNKNOWN, 0L, Confidence.LOW);
    }
}
