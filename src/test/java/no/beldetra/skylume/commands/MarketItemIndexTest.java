/*
 * Builds an item index from a price snapshot. Display names come only from the item feed, which
 * names Hyperion alone. Hyperion has a lowest-BIN price and Enchanted Diamond only a bazaar price.
 * The test checks the suggestions, the market filter and the names made from ids.
 */
package no.beldetra.skylume.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import no.beldetra.skylume.prices.ItemMarketPrice;
import no.beldetra.skylume.prices.MarketFeed;
import no.beldetra.skylume.prices.MarketFeedState;
import no.beldetra.skylume.prices.MarketPriceSnapshot;
import no.beldetra.skylume.prices.PriceKind;
import no.beldetra.skylume.prices.PriceQuote;

import org.junit.jupiter.api.Test;

/** How typed item names find catalogue entries for the price commands. */
class MarketItemIndexTest {
    /**
     * Enchanted Diamond has no entry in the name map, so the index must name it from its id.
     */
    private static final MarketItemIndex INDEX = new MarketItemIndex(new MarketPriceSnapshot(
            Map.of(MarketFeed.ITEMS, new MarketFeedState(MarketFeed.ITEMS, new MarketFeedState.Data(Map.of(),
                    Map.of("HYPERION", "§dHyperion"), Map.of(), 1L), 1L, "")),
            Map.of("HYPERION", bin("HYPERION"), "ENCHANTED_DIAMOND", new ItemMarketPrice("ENCHANTED_DIAMOND",
                            Map.of(PriceKind.BAZAAR_BUY_ESTIMATE, quote(MarketFeed.BAZAAR)))),
            ""));

    @Test
    void marketsFilterEntriesAndNamesFallBackToTheId() {
        // With no display name, "ENCHANTED_DIAMOND" becomes "Enchanted Diamond". The lowercase
        // query with an underscore still matches.
        assertEquals(List.of("Enchanted Diamond"), INDEX.suggestions("enchanted_dia", true));
        // With the flag false, the item that has only a bazaar quote is filtered out, so nothing
        // is found.
        assertEquals(List.of(), INDEX.find("enchanted diamond", false, 8));
        // The "§d" colour code is stripped from Hyperion's name, and an uppercase query still
        // matches.
        assertEquals(List.of("Hyperion"), INDEX.suggestions("HYPER", false));
    }

    private static ItemMarketPrice bin(String id) {
        return new ItemMarketPrice(id, Map.of(PriceKind.LOWEST_BIN, quote(MarketFeed.LOWEST_BIN)));
    }

    private static PriceQuote quote(MarketFeed feed) {
        return new PriceQuote(BigDecimal.ONE, feed, 1L, false);
    }
}
