/*
 * Keeps, for each player and profile key, the accessories seen on each scanned bag page, the bag's
 * page count and a set of pinned ids, and persists them all as one JSON file. The shared instance
 * loads the file when it is built. recordPage and toggleFavorite change the in-memory map and then
 * write the whole map back, while snapshot and favorites only read it. Every public instance
 * method is synchronized on the store. decode reads the file at load, and it is also run on each
 * text passed to SafeJsonConfigIO.save.
 */
package no.beldetra.skylume.accessories;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import no.beldetra.skylume.SkyLumeClient;
import no.beldetra.skylume.SkyLumeConfigFiles;
import no.beldetra.skylume.config.SafeJsonConfigIO;

/**
 * The scanned Accessory Bag pages and the pinned upgrades of each profile, saved in
 * accessory-planner.json. A scan replaces that page's contents; the bag's page count comes from
 * its "(page/pages)" title.
 */
public final class AccessoryPlannerStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Created on the first call to instance(), under the class lock.
     */
    private static AccessoryPlannerStore instance;

    private final Path file;
    /**
     * Keyed by AccessoryProfileIdentity.key(). It is filled by load, and every save writes all of
     * it.
     */
    private final Map<String, ProfileBag> profiles = new HashMap<>();

    AccessoryPlannerStore(Path file) {
        this.file = file;
        load();
    }

    /** The shared store, loaded from disk on first use. */
    public static synchronized AccessoryPlannerStore instance() {
        if (instance == null) {
            instance = new AccessoryPlannerStore(SkyLumeConfigFiles.file("accessory-planner.json", null));
        }
        return instance;
    }

    /**
     * Everything owned on the profile's scanned pages. It is partial when the page count is
     * unknown or a page from 1 to that count has not been scanned.
     */
    public synchronized Snapshot snapshot(AccessoryProfileIdentity identity) {
        ProfileBag bag = profiles.get(identity.key());
        if (bag == null) {
            // With no data for the profile, the result is empty, marked partial, and has a page
            // count of 0.
            return new Snapshot(List.of(), true, 0);
        }
        List<OwnedAccessory> owned = new ArrayList<>();
        bag.pages.values().forEach(owned::addAll);
        // Example: a count of 3 with pages 1 and 3 stored is partial because page 2 is missing.
        // Pages above the count still add their accessories but do not affect partial.
        boolean partial = bag.advertisedPages <= 0;
        for (int page = 1; page <= bag.advertisedPages; page++) {
            partial |= !bag.pages.containsKey(page);
        }
        return new Snapshot(List.copyOf(owned), partial, bag.advertisedPages);
    }

    /** Replaces one scanned page and saves when its contents or the page count changed. */
    public synchronized void recordPage(AccessoryProfileIdentity identity, int page, int advertisedPages,
                                        List<OwnedAccessory> owned) {
        ProfileBag bag = profiles.computeIfAbsent(identity.key(), ignored -> new ProfileBag());
        List<OwnedAccessory> previous = bag.pages.get(page);
        // Compares sorted id strings, so a new order on the page or a change only in soulbound or
        // observedAt does not save. The list is still replaced in memory. The first scan of a page
        // always saves.
        boolean same = previous != null && bag.advertisedPages == advertisedPages
                && ids(previous).equals(ids(owned));
        bag.pages.put(page, List.copyOf(owned));
        bag.advertisedPages = advertisedPages;
        if (!same) {
            save();
        }
    }

    public synchronized Set<String> favorites(AccessoryProfileIdentity identity) {
        ProfileBag bag = profiles.get(identity.key());
        return bag == null ? Set.of() : Set.copyOf(bag.favorites);
    }

    /** Pins the accessory, or unpins it when already pinned, and saves. */
    public synchronized void toggleFavorite(AccessoryProfileIdentity identity, String id) {
        // The bag is created even for a first pin, so a profile can hold favorites and no pages.
        Set<String> favorites = profiles.computeIfAbsent(identity.key(), ignored -> new ProfileBag()).favorites;
        String normalized = AccessoryDefinition.normalizeId(id);
        // Set.remove returns false when the id was not pinned, so one call either unpins or pins.
        // Ids are normalized first so that differently written forms match.
        if (!favorites.remove(normalized)) {
            favorites.add(normalized);
        }
        save();
    }

    private static List<String> ids(Collection<OwnedAccessory> owned) {
        // A recombobulated "WOLF_TALISMAN" becomes "WOLF_TALISMAN+". Sorting makes the list order
        // irrelevant.
        return owned.stream().map(entry -> entry.id() + (entry.recombobulated() ? "+" : "")).sorted().toList();
    }

    private void load() {
        profiles.clear();
        // Map::of supplies an empty fallback. Clearing first makes a reload replace the stored
        // profiles rather than merge with them.
        profiles.putAll(SafeJsonConfigIO.load(file, AccessoryPlannerStore::decode, Map::of).value());
    }

    private void save() {
        JsonObject root = new JsonObject();
        // decode does not read this field.
        root.addProperty("version", 1);
        JsonObject all = new JsonObject();
        profiles.forEach((key, bag) -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("advertisedPages", bag.advertisedPages);
            JsonObject pages = new JsonObject();
            bag.pages.forEach((page, owned) -> {
                JsonArray items = new JsonArray();
                for (OwnedAccessory accessory : owned) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", accessory.id());
                    item.addProperty("recombobulated", accessory.recombobulated());
                    item.addProperty("soulbound", accessory.soulbound());
                    item.addProperty("observedAt", accessory.observedAt());
                    items.add(item);
                }
                // Page numbers become string keys here, and decode turns them back with
                // Integer.parseInt.
                pages.add(String.valueOf(page), items);
            });
            profile.add("pages", pages);
            JsonArray favorites = new JsonArray();
            bag.favorites.forEach(favorites::add);
            profile.add("favorites", favorites);
            all.add(key, profile);
        });
        root.add("profiles", all);
        try {
            // The validator decodes the text and returns true, so any text that decodes without
            // throwing passes.
            SafeJsonConfigIO.save(file, GSON.toJson(root), json -> {
                decode(json);
                return true;
            });
        } catch (IOException exception) {
            // The failure is only logged. The in-memory changes remain and are written by the next
            // successful save.
            SkyLumeClient.LOGGER.warn("Could not save the accessory planner data", exception);
        }
    }

    private static Map<String, ProfileBag> decode(String json) {
        Map<String, ProfileBag> result = new HashMap<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // A missing or non-object "profiles" gives an empty map. Profile entries that are not
        // objects are skipped below.
        if (!(root.get("profiles") instanceof JsonObject all)) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            if (!(entry.getValue() instanceof JsonObject profile)) {
                continue;
            }
            ProfileBag bag = new ProfileBag();
            // A missing count reads as 0, which snapshot reports as partial.
            bag.advertisedPages = profile.has("advertisedPages") ? profile.get("advertisedPages").getAsInt() : 0;
            if (profile.get("pages") instanceof JsonObject pages) {
                for (Map.Entry<String, JsonElement> page : pages.entrySet()) {
                    int number = Integer.parseInt(page.getKey());
                    List<OwnedAccessory> owned = new ArrayList<>();
                    for (JsonElement element : page.getValue().getAsJsonArray()) {
                        JsonObject item = element.getAsJsonObject();
                        // Each accessory takes its page number from the key. A missing
                        // recombobulated or soulbound flag reads as false, and a missing
                        // observedAt reads as 0. A missing id throws.
                        owned.add(new OwnedAccessory(item.get("id").getAsString(),
                                item.has("recombobulated") && item.get("recombobulated").getAsBoolean(),
                                item.has("soulbound") && item.get("soulbound").getAsBoolean(),
                                number, item.has("observedAt") ? item.get("observedAt").getAsLong() : 0L));
                    }
                    bag.pages.put(number, List.copyOf(owned));
                }
            }
            if (profile.get("favorites") instanceof JsonArray favorites) {
                favorites.forEach(id -> bag.favorites.add(AccessoryDefinition.normalizeId(id.getAsString())));
            }
            result.put(entry.getKey(), bag);
        }
        return result;
    }

    /** Owned accessories of the scanned pages, whether pages are missing, and the bag's page count (0 when unknown). */
    public record Snapshot(List<OwnedAccessory> owned, boolean partial, int advertisedPages) {
    }

    private static final class ProfileBag {
        /**
         * TreeMap keeps pages in ascending order, so snapshot gathers accessories page by page and
         * save writes them in that order.
         */
        private final Map<Integer, List<OwnedAccessory>> pages = new TreeMap<>();
        /**
         * Insertion order is kept here and in the saved file. The copy that favorites() returns
         * has no set order.
         */
        private final Set<String> favorites = new LinkedHashSet<>();
        private int advertisedPages;
    }
}
