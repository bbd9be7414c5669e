package no.beldetra.skylume.accessories;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.beldetra.skylume.prices.ItemMarketPrice;
import no.beldetra.skylume.prices.MarketFeed;
import no.beldetra.skylume.prices.MarketPriceSnapshot;
import no.beldetra.skylume.prices.PriceKind;
import no.beldetra.skylume.prices.PriceQuote;

import org.junit.jupiter.api.Test;

/** The planner built from item-list entries, scanned ownership and market prices. */
class AccessoryPlannerServiceTest {
    @Test
    void summaryCountsPowerFamiliesAndTheCheapestUpgrades() {
        AccessoryCatalogService.Snapshot catalogue = AccessoryCatalogService.catalogue(List.of(
                item("WOLF_TALISMAN", "Wolf Talisman", "COMMON", ""),
                item("WOLF_RING", "Wolf Ring", "UNCOMMON", ""),
                item("RED_CLAW_RING", "Red Claw Ring", "RARE", ""),
                item("RED_CLAW_ARTIFACT", "Red Claw Artifact", "EPIC", ""),
                item("SPEED_TALISMAN", "§aSpeed Talisman", "COMMON", ""),
                item("RIFT_PRISM", "Rift Prism", "EPIC", ",\"origin\":\"RIFT\""),
                JsonParser.parseString("{\"id\":\"HYPERION\",\"name\":\"Hyperion\",\"category\":\"SWORD\"}").getAsJsonObject()));
        assertEquals("WOLF", catalogue.definitions().get("WOLF_RING").family());
        long now = System.currentTimeMillis();
        AccessoryPriceBook prices = new AccessoryPriceBook(new MarketPriceSnapshot(Map.of(), Map.of(
                "WOLF_RING", price("WOLF_RING", PriceKind.LOWEST_BIN, MarketFeed.LOWEST_BIN, now),
                "RECOMBOBULATOR_3000", price("RECOMBOBULATOR_3000", PriceKind.BAZAAR_BUY_ESTIMATE, MarketFeed.BAZAAR, now)),
                ""), now);
        AccessoryOwnership owned = AccessoryOwnership.of(List.of(new OwnedAccessory("WOLF_TALISMAN", false, 1, now),
                new OwnedAccessory("RED_CLAW_RING", true, 2, now)), catalogue.definitions(), false);

        AccessoryPlannerResult result = AccessoryPlannerService.build(catalogue.definitions(), owned,
                catalogue.recipes(), prices, Map.of(), AccessoryPlannerTab.ALL, AccessorySort.COINS_PER_MP, "",
                true, true, Set.of("SPEED_TALISMAN"));

        assertEquals(new AccessoryPlannerSummary(15, 2, 1, "Wolf Ring", 8_010_000L, false), result.summary());
        assertEquals(List.of("Wolf Ring", "Wolf Talisman", "Speed Talisman"),
                result.recommendations().stream().map(row -> row.target().name()).toList());
        assertEquals(AccessoryUpgradeMethod.RECOMBOBULATE, result.recommendations().get(1).path().method());
        assertEquals(true, result.recommendations().get(2).favorite());
    }

    private static JsonObject item(String id, String name, String tier, String extra) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"tier\":\"" + tier
                + "\",\"category\":\"ACCESSORY\"" + extra + "}").getAsJsonObject();
    }

    private static ItemMarketPrice price(String id, PriceKind kind, MarketFeed feed, long now) {
        BigDecimal coins = new BigDecimal(id.equals("WOLF_RING") ? "9999.5" : "8000000");
        return new ItemMarketPrice(id, Map.of(kind, new PriceQuote(coins, feed, now, false)));
    }
}
