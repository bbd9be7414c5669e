package no.beldetra.skylume.accessories;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.beldetra.skylume.prices.SkyLumePriceService;

/**
 * The accessory catalogue, built from Hypixel's public item list (entries of category ACCESSORY).
 * It loads in the background on first use; until then, and while a reload runs, the snapshot
 * reports loading. A failed load keeps the previous catalogue and can be retried with load().
 */
public final class AccessoryCatalogService {
    /** Upgrade lines are named "X Talisman", "X Ring", "X Artifact", "X Relic", lowest first. */
    private static final List<String> TIER_SUFFIXES = List.of("Talisman", "Ring", "Artifact", "Relic");
    /**
     * Volatile because the load's completion writes it and snapshot() reads it outside the lock.
     */
    private static volatile Snapshot snapshot = new Snapshot(false, Map.of(), Map.of());
    private static boolean requested;

    private AccessoryCatalogService() {
    }

    /** The current catalogue; the first call starts the load. */
    public static Snapshot snapshot() {
        // requested is tested under the class lock, so only the first caller starts the load.
        synchronized (AccessoryCatalogService.class) {
            if (!requested) {
                load();
            }
        }
        return snapshot;
    }

    /** Starts a background load unless one is running. */
    public static synchronized void load() {
        requested = true;
        Snapshot previous = snapshot;
        // A loading snapshot means a load is already running, so a second call changes nothing.
        if (previous.loading()) {
            return;
        }
        // The previous definitions stay readable while the new load runs.
        snapshot = new Snapshot(true, previous.definitions(), previous.recipes());
        // A success replaces the whole catalogue; an error restores the previous data with loading
        // off.
        SkyLumePriceService.itemList().whenComplete((items, error) -> snapshot = error == null
                ? catalogue(items) : new Snapshot(false, previous.definitions(), previous.recipes()));
    }

    /**
     * Builds the catalogue from item-list entries. The family is the name without its tier word
     * and the tier ranks that word, then the rarity, so "Wolf Talisman" (COMMON) sits below "Wolf
     * Ring" (UNCOMMON); items of another shape form their own family. Rift-only items (origin
     * RIFT and not transferable) and items of unknown rarity do not count toward Magical Power. A
     * Recombobulator applies unless the entry says can_recombobulate false. The item list carries
     * no upgrade recipes, so the recipe map is empty.
     */
    static Snapshot catalogue(List<JsonObject> items) {
        Map<String, AccessoryDefinition> definitions = new HashMap<>();
        for (JsonObject item : items) {
            if (!item.has("id") || !"ACCESSORY".equals(text(item, "category"))) {
                continue;
            }
            String id = AccessoryDefinition.normalizeId(text(item, "id"));
            String name = text(item, "name").replaceAll("§.", "").strip();
            AccessoryRarity rarity = AccessoryRarity.parse(text(item, "tier"));
            String family = name;
            int rank = 0;
            // A name ends with at most one of these words, so at most one suffix matches. Without
            // one, rank 0 and the full name as family apply.
            for (int index = 0; index < TIER_SUFFIXES.size(); index++) {
                String suffix = " " + TIER_SUFFIXES.get(index);
                if (name.endsWith(suffix)) {
                    family = name.substring(0, name.length() - suffix.length());
                    rank = index;
                }
            }
            boolean riftOnly = "RIFT".equals(text(item, "origin"))
                    && !(item.has("rift_transferrable") && item.get("rift_transferrable").getAsBoolean());
            boolean recombobulatable = !item.has("can_recombobulate") || item.get("can_recombobulate").getAsBoolean();
            // The tier is rank * 10 plus the rarity ordinal. A "Ring" (rank 1) whose rarity
            // ordinal is 2 gets tier 12. The family is upper-cased.
            definitions.put(id, new AccessoryDefinition(id, name, rarity, family.toUpperCase(Locale.ROOT),
                    rank * 10 + rarity.ordinal(), recombobulatable, !riftOnly && rarity != AccessoryRarity.UNKNOWN));
        }
        return new Snapshot(false, definitions, Map.of());
    }

    private static String text(JsonObject object, String key) {
        // A missing key, or one holding an object or array, reads as "".
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    /** Whether a load is running, the accessories by id and the upgrade recipes by output id. */
    public record Snapshot(boolean loading, Map<String, AccessoryDefinition> definitions,
                           Map<String, AccessoryRecipe> recipes) {
        public Snapshot {
            // Unmodifiable copies, so a snapshot never changes after it is built.
            definitions = Map.copyOf(definitions);
            recipes = Map.copyOf(recipes);
        }
    }
}
