/*
 * Builds an accessory catalogue from three raw item JSON objects and runs the planner once with a
 * single owned ring. It checks which items the catalogue keeps and what summary and
 * recommendations the planner returns when no market prices are loaded.
 */
package no.beldetra.skylume.accessories;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import no.beldetra.skylume.prices.MarketPriceSnapshot;

import org.junit.jupiter.api.Test;

/** Catalogue and planner rules the Accessory Bag job does not reach. */
class AccessoryPlannerServiceTest {
    @Test
    void riftOnlyAndOtherCategoriesDoNotCountAndARecombobulatedAccessoryCountsItsHigherRarity() {
        AccessoryCatalogService.Snapshot catalogue = AccessoryCatalogService.catalogue(List.of(
                item("RED_CLAW_RING", "Red Claw Ring", "RARE", ""),
                item("RIFT_PRISM", "Rift Prism", "EPIC", ",\"origin\":\"RIFT\""),
                JsonParser.parseString("{\"id\":\"HYPERION\",\"name\":\"Hyperion\",\"category\":\"SWORD\"}").getAsJsonObject()));
        // The SWORD-category item is left out, while the item with a RIFT origin stays in the
        // definitions.
        assertEquals(Set.of("RED_CLAW_RING", "RIFT_PRISM"), catalogue.definitions().keySet());
        // The only owned entry is the rare ring. The test name ties the expected summary to this
        // ring counting at a higher rarity and to the rift item not counting.
        AccessoryOwnership owned = AccessoryOwnership.of(List.of(new OwnedAccessory("RED_CLAW_RING", true, 1, 0L)),
                catalogue.definitions(), false);

        // The price book wraps the loading snapshot, so no market prices exist. The search text is
        // empty and no ids are excluded.
        AccessoryPlannerResult result = AccessoryPlannerService.build(catalogue.definitions(), owned, catalogue.recipes(),
                new AccessoryPriceBook(MarketPriceSnapshot.loadingSnapshot(), 0L), Map.of(), AccessoryPlannerTab.ALL,
                AccessorySort.COINS_PER_MP, "", true, true, Set.of());

        assertEquals(new AccessoryPlannerSummary(12, 1, 0, "Unknown", 0L, false), result.summary());
        // With no prices the planner proposes nothing.
        assertEquals(List.of(), result.recommendations());
    }

    /**
     * Builds an ACCESSORY-category item. The extra text is pasted in raw after the category, so it
     * must begin with a comma, as the rift origin does.
     */
    private static JsonObject item(String id, String name, String tier, String extra) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"tier\":\"" + tier
                + "\",\"category\":\"ACCESSORY\"" + extra + "}").getAsJsonObject();
    }
}
