/*
 * Turns a Hypixel SkyBlock profile payload into short text lines for one of six profile commands.
 * describe normalizes the payload into a ProfileSnapshot for summary data, and also selects the
 * raw profile and member objects to read other fields by dotted path. value formats each leaf:
 * numbers go through PriceTooltipText.coins, strings lose § and control characters, and missing or
 * non-primitive values read "unavailable". croesus lists recent dungeon runs with chests not yet
 * claimed.
 */
package no.beldetra.skylume.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.beldetra.skylume.prices.PriceTooltipText;
import no.beldetra.skylume.profile.HypixelProfileNormalizer;
import no.beldetra.skylume.profile.ProfileSnapshot;

public final class ProfileCommandReport {
    private ProfileCommandReport() {
    }

    /**
     * The first line is the profile name plus the titled command, for example "· Cata". The result
     * is unmodifiable. Any other command throws IllegalArgumentException, but only after the
     * payload has been normalized.
     */
    public static List<String> describe(String command, JsonObject payload, String uuid, Instant fetchedAt) {
        HypixelProfileNormalizer normalizer = new HypixelProfileNormalizer();
        ProfileSnapshot snapshot = normalizer.normalize(payload, uuid, "", null, fetchedAt);
        JsonObject profile = HypixelProfileNormalizer.selectProfile(payload, uuid, "");
        JsonObject member = HypixelProfileNormalizer.member(profile, uuid);
        List<String> lines = new ArrayList<>();
        lines.add(snapshot.profileName() + " · " + MarketItemIndex.title(command));

        switch (command) {
            case "profile" -> {
                add(lines, "SkyBlock XP", member, "leveling.experience");
                add(lines, "Purse", member, "currencies.coin_purse");
                add(lines, "Co-op bank", profile, "banking.balance");
                lines.add("Skills: " + (snapshot.skillLevels().isEmpty() ? "unavailable" : formatMap(snapshot.skillLevels())));
                lines.add("Slayer XP: " + (snapshot.slayerXp().isEmpty() ? "unavailable" : formatMap(snapshot.slayerXp())));
            }
            case "cata" -> {
                if (!snapshot.has(ProfileSnapshot.DataSection.DUNGEONS)) {
                    lines.add("Dungeon API data unavailable.");
                    // Leaves the switch early, so only the header and this notice are returned.
                    break;
                }
                lines.add("Catacombs level: " + snapshot.dungeons().catacombsLevel());
                lines.add("Classes: " + formatMap(snapshot.dungeons().classLevels()));
                add(lines, "Selected class", member, "dungeons.selected_dungeon_class");
                // A mode with no tier_completions object adds no line at all.
                for (String mode : List.of("catacombs", "master_catacombs")) {
                    JsonElement counts = at(member, "dungeons.dungeon_types." + mode + ".tier_completions");
                    if (counts instanceof JsonObject object) {
                        lines.add((mode.startsWith("master") ? "Master" : "Normal") + " completions: " + jsonMap(object));
                    }
                }
            }
            case "mp" -> {
                add(lines, "Highest recorded magical power", member, "accessory_bag_storage.highest_magical_power");
                add(lines, "Selected power", member, "accessory_bag_storage.selected_power");
                JsonElement tuning = at(member, "accessory_bag_storage.tuning.slot_0");
                lines.add("Tuning: " + (tuning instanceof JsonObject object ? jsonMap(object) : "unavailable"));
            }
            case "essence" -> {
                for (String name : List.of("WITHER", "UNDEAD", "DRAGON", "SPIDER", "GOLD", "DIAMOND", "ICE", "CRIMSON")) {
                    add(lines, MarketItemIndex.title(name), member, "currencies.essence." + name + ".current");
                }
            }
            case "crimson" -> {
                add(lines, "Faction", member, "nether_island_player_data.selected_faction");
                add(lines, "Barbarian reputation", member, "nether_island_player_data.barbarians_reputation");
                add(lines, "Mage reputation", member, "nether_island_player_data.mages_reputation");
                JsonElement kuudra = at(member, "nether_island_player_data.kuudra_completed_tiers");
                lines.add("Kuudra completions: " + (kuudra instanceof JsonObject object ? jsonMap(object) : "unavailable"));
                JsonElement dojo = at(member, "nether_island_player_data.dojo");
                if (dojo instanceof JsonObject object) {
                    lines.add("Dojo: " + jsonMap(object));
                }
            }
            // Passes the fetch time as "now", so the 48-hour window is measured from when the data
            // was fetched, not from the current clock.
            case "croesus" -> croesus(lines, member, fetchedAt.toEpochMilli());
            default -> throw new IllegalArgumentException("Unknown profile command");
        }
        return List.copyOf(lines);
    }

    /**
     * First sorts chests by run id: a run with any paid chest is excluded, and the treasure types
     * of unpaid chests are gathered per run. Kuudra chests and chests whose paid flag is not a
     * boolean are skipped.
     */
    private static void croesus(List<String> lines, JsonObject member, long now) {
        JsonElement runs = at(member, "dungeons.treasures.runs");
        JsonElement chests = at(member, "dungeons.treasures.chests");
        if (!(runs instanceof JsonArray runArray) || !(chests instanceof JsonArray chestArray)) {
            lines.add("Dungeon chest data unavailable.");
            return;
        }
        Set<String> paid = new HashSet<>();
        Map<String, Set<String>> available = new HashMap<>();
        for (JsonElement e : chestArray) {
            // A missing type reads "unavailable", which is not "KUUDRA", so such chests are kept.
            if (!(e instanceof JsonObject c) || value(at(c, "type")).equals("KUUDRA")) {
                continue;
            }
            String id = value(at(c, "run_id"));
            JsonElement paidValue = at(c, "paid");
            if (paidValue == null || !paidValue.isJsonPrimitive() || !paidValue.getAsJsonPrimitive().isBoolean()) {
                continue;
            }
            if (paidValue.getAsBoolean()) {
                paid.add(id);
            } else {
                // TreeSet orders the treasure types alphabetically and removes duplicates.
                available.computeIfAbsent(id, s -> new TreeSet<>()).add(value(at(c, "treasure_type")));
            }
        }
        int count = 0;
        for (JsonElement e : runArray) {
            if (!(e instanceof JsonObject run)) {
                continue;
            }
            String id = value(at(run, "run_id"));
            if (!paid.contains(id) && available.containsKey(id) && !value(at(run, "type")).equals("KUUDRA")) {
                try {
                    // A missing field makes at return null, and the call then throws. The catch
                    // below absorbs that.
                    long completed = at(run, "completion_ts").getAsLong();
                    int floor = at(run, "dungeon_tier").getAsInt();
                    // The window is 172,800,000 ms, which is 48 × 3,600,000, with one minute
                    // allowed past now. ++count runs only when the earlier checks pass, so it
                    // counts every qualifying run. For example, 12 qualifying runs give 10 lines
                    // plus "12 runs ... (first 10 shown)".
                    if (floor >= 1 && completed > now - 172_800_000L && completed <= now + 60_000L && ++count <= 10) {
                        lines.add(value(at(run, "dungeon_type")) + " " + floor + ": "
                                + String.join(", ", available.get(id)));
                    }
                } catch (RuntimeException ignored) {
                    // One malformed run should not hide the rest of the report.
                }
            }
        }
        lines.add(count + " runs with unclaimed chests in the returned 48h history"
                + (count > 10 ? " (first 10 shown)" : ""));
    }

    /**
     * Walks dotted keys such as "dungeons.selected_dungeon_class" and returns null at the first
     * missing key or non-object step. A null root therefore yields null, and every field reads
     * "unavailable".
     */
    private static JsonElement at(JsonObject root, String path) {
        JsonElement value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof JsonObject o)) {
                return null;
            }
            value = o.get(part);
        }
        return value;
    }

    private static void add(List<String> out, String label, JsonObject object, String path) {
        out.add(label + ": " + value(at(object, path)));
    }

    /**
     * Any exception raised while formatting also gives "unavailable".
     */
    private static String value(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return "unavailable";
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            return p.isNumber() ? PriceTooltipText.coins(p.getAsBigDecimal())
                    : p.getAsString().replaceAll("[§\\p{Cntrl}]", "");
        } catch (RuntimeException invalid) {
            return "unavailable";
        }
    }

    /**
     * Only primitive entries are kept, sorted by key string and capped at 12. Because the sort
     * compares strings, "10" comes before "2".
     */
    private static String jsonMap(JsonObject object) {
        return object.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                .sorted(Map.Entry.comparingByKey()).limit(12)
                .map(e -> MarketItemIndex.title(e.getKey()) + " " + value(e.getValue()))
                .reduce((a, b) -> a + " · " + b).orElse("unavailable");
    }

    /**
     * Unlike jsonMap, numbers are printed raw rather than formatted as coins.
     */
    private static String formatMap(Map<String, ? extends Number> map) {
        return map.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(e -> MarketItemIndex.title(e.getKey()) + " " + e.getValue()).reduce((a, b) -> a + " · " + b)
                .orElse("unavailable");
    }
}
