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
    private static final MarketItemIndex INDEX = new MarketItemIndex(new MarketPriceSnapshot(
            Map.of(MarketFeed.ITEMS, new MarketFeedState(MarketFeed.ITEMS, new MarketFeedState.Data(Map.of(),
                    Map.of("HYPERION", "§dHyperion", "ASPECT_OF_THE_DRAGON", "Aspect of the Dragons",
                            "DRAGON_CLAW", "Dragon Claw"), Map.of(), 1L), 1L, "")),
            Map.of("HYPERION", bin("HYPERION"), "ASPECT_OF_THE_DRAGON", bin("ASPECT_OF_THE_DRAGON"),
                    "DRAGON_CLAW", bin("DRAGON_CLAW"), "ENCHANTED_DIAMOND", new ItemMarketPrice("ENCHANTED_DIAMOND",
                            Map.of(PriceKind.BAZAAR_BUY_ESTIMATE, quote(MarketFeed.BAZAAR)))),
            ""));

    @Test
    void exactIdOrNameWinsAndSeveralMatchesAreListed() {
        assertEquals(List.of("HYPERION"), ids(INDEX.find("hyperion", false, 8)));
        assertEquals(List.of("ASPECT_OF_THE_DRAGON"), ids(INDEX.find("Aspect of the Dragons", false, 8)));
        assertEquals(List.of("ASPECT_OF_THE_DRAGON", "DRAGON_CLAW"), ids(INDEX.find("dragon", false, 8)));
        assertEquals(List.of(), ids(INDEX.find("no such thing", false, 8)));
    }

    @Test
    void marketsFilterEntriesAndNamesFallBackToTheId() {
        assertEquals(List.of("Enchanted Diamond"), INDEX.suggestions("enchanted_dia", true));
        assertEquals(List.of(), INDEX.find("enchanted diamond", false, 8));
        assertEquals(List.of("Hyperion"), INDEX.suggestions("HYPER", false));
    }

    private static List<String> ids(List<MarketItemIndex.Entry> entries) {
        return entries.stream().map(MarketItemIndex.Entry::id).toList();
    }

    private static ItemMarketPrice bin(String id) {
        return new ItemMarketPrice(id, Map.of(PriceKind.LOWEST_BIN, quote(MarketFeed.LOWEST_BIN)));
    }

    private static PriceQuote quote(MarketFeed feed) {
        return new PriceQuote(BigDecimal.ONE, feed, 1L, false);
    }
}
