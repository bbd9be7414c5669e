package no.beldetra.skylume.accessories;

import java.math.RoundingMode;

import no.beldetra.skylume.prices.ItemMarketPrice;
import no.beldetra.skylume.prices.MarketPriceSnapshot;
import no.beldetra.skylume.prices.PriceKind;
import no.beldetra.skylume.prices.PriceQuote;

/**
 * Prices accessories and materials from one market snapshot. Buying uses the bazaar insta-buy
 * estimate, else the lowest BIN; selling uses the bazaar insta-sell estimate, else the lowest BIN.
 * Coins are rounded up to whole coins, and a stale market quote has LOW confidence.
 */
public final class AccessoryPriceBook {
    private final MarketPriceSnapshot snapshot;
    private final long now;

    public AccessoryPriceBook(MarketPriceSnapshot snapshot, long nowMillis) {
        // A null snapshot is replaced with the loading snapshot, so lookups below need no null
        // check.
        this.snapshot = snapshot == null ? MarketPriceSnapshot.loadingSnapshot() : snapshot;
        this.now = nowMillis;
    }

    /** The cheapest known way to buy one of the item, or an unknown quote. */
    public AccessoryPriceQuote best(String itemId) {
        // quote() tries the bazaar kind first and falls back to the lowest BIN.
        return quote(itemId, PriceKind.BAZAAR_BUY_ESTIMATE);
    }

    /** What selling one of the item would pay, or an unknown quote. */
    public AccessoryPriceQuote sale(String itemId) {
        return quote(itemId, PriceKind.BAZAAR_SELL_ESTIMATE);
    }

    private AccessoryPriceQuote quote(String itemId, PriceKind bazaarKind) {
        // The id is normalized so that differently written ids reach the same market entry.
        String id = AccessoryDefinition.normalizeId(itemId);
        ItemMarketPrice price = snapshot.price(id);
        PriceQuote bazaar = price.quote(bazaarKind);
        // The lowest BIN is used only when the bazaar has no quote for this kind.
        PriceQuote quote = bazaar != null ? bazaar : price.quote(PriceKind.LOWEST_BIN);
        if (quote == null) {
            return AccessoryPriceQuote.unknown(id);
        }
        // CEILING rounds any fraction up, so 12.01 coins becomes 13. The source is BAZAAR only
        // when the bazaar quote was used.
        return new AccessoryPriceQuote(id, true, quote.coins().setScale(0, RoundingMode.CEILING).longValue(),
                bazaar != null ? AccessoryPriceQuote.Source.BAZAAR : AccessoryPriceQuote.Source.AUCTION,
                quote.ageTimestamp(),
                quote.stale(now) ? AccessoryPriceQuote.Confidence.LOW : AccessoryPriceQuote.Confidence.HIGH);
    }
}
