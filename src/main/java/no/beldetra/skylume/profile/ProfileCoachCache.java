/*
 * Keeps recent raw profile payloads in memory and in a JSON file, keyed by normalized uuid plus
 * profile name. load replaces the in-memory map with the file's contents. put adds an entry, trims
 * the map to eight entries and rewrites the file, and latest returns the newest entry for a
 * player. The public methods synchronize on the class, and persist runs only from inside put while
 * that lock is held.
 */
package no.beldetra.skylume.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import no.beldetra.skylume.SkyLumeClient;
import no.beldetra.skylume.SkyLumeConfigFiles;
import no.beldetra.skylume.config.SafeJsonConfigIO;

public final class ProfileCoachCache {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = SkyLumeConfigFiles.file("cache/profile-coach.json", "skylume-profile-cache.json");
    /**
     * Entries younger than this count as fresh; see Entry.fresh.
     */
    private static final Duration FRESH_FOR = Duration.ofMinutes(15);
    private static final int MAX_ENTRIES = 8;
    /**
     * Insertion-ordered, which put relies on to evict the oldest keys.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();

    private ProfileCoachCache() {}

    public static synchronized void load() {
        // Map::of is passed as the default, and the loaded map replaces what is in memory instead
        // of merging with it.
        Map<String, Entry> loaded = SafeJsonConfigIO.load(FILE, ProfileCoachCache::decode, Map::of).value();
        ENTRIES.clear();
        ENTRIES.putAll(loaded);
    }

    /**
     * Searches every cached profile of the player and returns the one with the latest fetchedAt,
     * or empty when none match.
     */
    public static synchronized Optional<Entry> latest(String uuid) {
        String normalized = normalizeUuid(uuid);
        return ENTRIES.values().stream()
                .filter(entry -> entry.minecraftUuid().equals(normalized))
                .max(Comparator.comparing(Entry::fetchedAt));
    }

    public static synchronized void put(String uuid, String profileName, JsonObject payload, Instant fetchedAt) {
        String normalizedUuid = normalizeUuid(uuid);
        // Profile names are lower-cased for the key, so "Apple" and "apple" share one slot; a null
        // name is stored as unknown.
        String normalizedProfile = profileName == null ? "unknown" : profileName.toLowerCase(Locale.ROOT);
        Entry entry = new Entry(normalizedUuid, normalizedProfile, fetchedAt, payload.deepCopy());
        // Replacing an existing key keeps its original position in the map, so a refreshed profile
        // is still evicted in the order it was first added.
        ENTRIES.put(normalizedUuid + ":" + normalizedProfile, entry);
        // Evict the earliest inserted entries first.
        while (ENTRIES.size() > MAX_ENTRIES) {
            ENTRIES.remove(ENTRIES.keySet().iterator().next());
        }
        // The file is rewritten on every put, after trimming.
        persist();
    }

    /**
     * Writes version 1 and one object per entry, with fetchedAt as epoch milliseconds, in the
     * shape decode reads back. isJson is handed to save as a check on the text.
     */
    private static void persist() {
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        JsonArray entries = new JsonArray();
        for (Entry entry : ENTRIES.values()) {
            JsonObject object = new JsonObject();
            object.addProperty("minecraftUuid", entry.minecraftUuid());
            object.addProperty("profileName", entry.profileName());
            object.addProperty("fetchedAt", entry.fetchedAt().toEpochMilli());
            object.add("payload", entry.payload());
            entries.add(object);
        }
        root.add("entries", entries);
        try {
            SafeJsonConfigIO.save(FILE, GSON.toJson(root), ProfileCoachCache::isJson);
        } catch (IOException exception) {
            SkyLumeClient.LOGGER.warn("Could not save the Profile Coach cache", exception);
        }
    }

    /**
     * Skips entries that lack an object payload, whose uuid is not 32 characters after
     * normalization, or whose fetchedAt is not positive, so a missing timestamp drops the entry.
     */
    private static Map<String, Entry> decode(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        Map<String, Entry> result = new LinkedHashMap<>();
        JsonElement values = root.get("entries");
        if (values == null || !values.isJsonArray()) return result;
        for (JsonElement value : values.getAsJsonArray()) {
            if (!value.isJsonObject()) continue;
            JsonObject object = value.getAsJsonObject();
            if (!object.has("payload") || !object.get("payload").isJsonObject()) continue;
            String uuid = normalizeUuid(text(object, "minecraftUuid"));
            String profile = text(object, "profileName");
            long timestamp = object.has("fetchedAt") ? object.get("fetchedAt").getAsLong() : 0L;
            if (uuid.length() != 32 || timestamp <= 0L) continue;
            Entry entry = new Entry(uuid, profile, Instant.ofEpochMilli(timestamp), object.getAsJsonObject("payload"));
            result.put(uuid + ":" + profile, entry);
        }
        return result;
    }

    private static String text(JsonObject object, String key) {
        // A missing key reads as an empty string.
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static boolean isJson(String json) {
        try {
            JsonParser.parseString(json).getAsJsonObject();
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private static String normalizeUuid(String value) {
        return value == null ? "" : value.replace("-", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The compact constructor normalizes the uuid, defaults a null name to unknown and a null time
     * to EPOCH, and stores a deep copy of the payload so later changes to the caller's object do
     * not reach the cache.
     */
    public record Entry(String minecraftUuid, String profileName, Instant fetchedAt, JsonObject payload) {
        public Entry {
            minecraftUuid = normalizeUuid(minecraftUuid);
            profileName = profileName == null ? "unknown" : profileName;
            fetchedAt = fetchedAt == null ? Instant.EPOCH : fetchedAt;
            payload = payload == null ? new JsonObject() : payload.deepCopy();
        }

        /**
         * Uses a strict comparison: an entry fetched 14 minutes ago is fresh, but one fetched
         * exactly 15 minutes ago is not.
         */
        public boolean fresh() {
            return fetchedAt.plus(FRESH_FOR).isAfter(Instant.now());
        }
    }
}
