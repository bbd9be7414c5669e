/*
 * Turns a raw profiles response into a ProfileSnapshot for one player. normalize picks a profile
 * with selectProfile and finds the player's member object with member. It then runs one extractor
 * per area: skills, slayers, dungeons, pets, unlocks and economy. Each extractor adds its
 * DataSection to a shared set only when it found the data it needs, so the set records which parts
 * of the snapshot came from real data. The null-tolerant object, array, string and number helpers
 * mostly turn missing or mistyped fields into empty values or zeros rather than exceptions.
 */
package no.beldetra.skylume.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class HypixelProfileNormalizer {
    /**
     * Per-level experience increments, not running totals: level() subtracts them one after
     * another, so these 60 entries cap skill levels at 60.
     */
    private static final long[] SKILL_XP = {
            50, 125, 200, 300, 500, 750, 1_000, 1_500, 2_000, 3_500, 5_000, 7_500,
            10_000, 15_000, 20_000, 30_000, 50_000, 75_000, 100_000, 200_000,
            300_000, 400_000, 500_000, 600_000, 700_000, 800_000, 900_000,
            1_000_000, 1_100_000, 1_200_000, 1_300_000, 1_400_000, 1_500_000,
            1_600_000, 1_700_000, 1_800_000, 1_900_000, 2_000_000, 2_100_000,
            2_200_000, 2_300_000, 2_400_000, 2_500_000, 2_600_000, 2_750_000,
            2_900_000, 3_100_000, 3_400_000, 3_700_000, 4_000_000, 4_300_000,
            4_600_000, 4_900_000, 5_200_000, 5_500_000, 5_800_000, 6_100_000,
            6_400_000, 6_700_000, 7_000_000
    };

    /**
     * Same per-level increment form as SKILL_XP, used for the catacombs level and class levels;
     * its 50 entries cap those levels at 50.
     */
    private static final long[] DUNGEON_XP = {
            50, 75, 110, 160, 230, 330, 470, 670, 950, 1_340, 1_890, 2_665, 3_760,
            5_260, 7_380, 10_300, 14_400, 20_000, 27_600, 38_000, 52_500, 71_500,
            97_000, 132_000, 180_000, 243_000, 328_000, 445_000, 600_000, 800_000,
            1_065_000, 1_410_000, 1_900_000, 2_500_000, 3_300_000, 4_300_000,
            5_600_000, 7_200_000, 9_200_000, 12_000_000, 15_000_000, 19_000_000,
            24_000_000, 30_000_000, 38_000_000, 48_000_000, 60_000_000,
            75_000_000, 93_000_000, 116_250_000
    };

    /**
     * Throws IllegalArgumentException when no profile qualifies or the chosen profile has no
     * member for the uuid. selectProfile can pick a profile flagged as selected that lacks the
     * player, and the member check here reports that as the second error. accessoryProgress comes
     * from the caller, not from the JSON.
     */
    public ProfileSnapshot normalize(JsonObject root, String minecraftUuid, String preferredProfile,
                                     ProfileSnapshot.AccessoryProgress accessoryProgress, Instant capturedAt) {
        JsonObject profile = selectProfile(root, minecraftUuid, preferredProfile);
        if (profile == null) throw new IllegalArgumentException("No matching SkyBlock profile was returned");
        JsonObject member = member(profile, minecraftUuid);
        if (member == null) throw new IllegalArgumentException("The selected profile did not contain the local player");

        // Insertion-ordered, so sections appear in the order the extractors below run and add
        // them.
        Set<ProfileSnapshot.DataSection> sections = new LinkedHashSet<>();
        Map<String, Integer> skills = skills(member, sections);
        Map<String, Long> slayers = slayers(member, sections);
        ProfileSnapshot.DungeonProgress dungeons = dungeons(member, sections);
        ProfileSnapshot.PetProgress pets = pets(member, sections);
        Set<String> unlocks = unlocks(member, sections);
        ProfileSnapshot.EconomyProgress economy = economy(profile, member, sections);
        // A null accessory input falls back to EMPTY, and only a complete one marks the
        // ACCESSORIES section.
        ProfileSnapshot.AccessoryProgress accessories = accessoryProgress == null
                ? ProfileSnapshot.AccessoryProgress.EMPTY : accessoryProgress;
        if (accessories.complete()) sections.add(ProfileSnapshot.DataSection.ACCESSORIES);

        // A missing profile_id or cute_name becomes an empty string, and a missing game_mode maps
        // to STANDARD through gameMode.
        return new ProfileSnapshot(
                normalizeUuid(minecraftUuid), string(profile, "profile_id"), string(profile, "cute_name"),
                gameMode(string(profile, "game_mode")), capturedAt, skills, slayers, dungeons, pets,
                unlocks, economy, accessories, sections
        );
    }

    /**
     * Precedence: a profile whose cute_name matches the preferred name is returned at once;
     * otherwise the last profile flagged selected; otherwise the last profile that contains the
     * player. Names are compared after normalizeName, so a preferred "Apple Pie" matches cute_name
     * "apple-pie". A null or blank preferred name skips the name match, and a missing profiles
     * array yields null.
     */
    public static JsonObject selectProfile(JsonObject root, String uuid, String preferred) {
        JsonArray profiles = array(root, "profiles");
        if (profiles == null) return null;
        String wanted = normalizeName(preferred);
        JsonObject selected = null;
        JsonObject containsPlayer = null;
        for (JsonElement element : profiles) {
            // Non-object entries are skipped rather than failing the whole selection.
            if (!element.isJsonObject()) continue;
            JsonObject profile = element.getAsJsonObject();
            if (!wanted.isBlank() && wanted.equals(normalizeName(string(profile, "cute_name")))) return profile;
            if (bool(profile, "selected")) selected = profile;
            if (member(profile, uuid) != null) containsPlayer = profile;
        }
        return selected != null ? selected : containsPlayer;
    }

    /**
     * Tries a direct lookup with the normalized uuid first, then normalizes every key in turn, so
     * a dashed or upper-case key such as "AB-CD" still matches "abcd". Returns null when members
     * is missing or no object entry matches.
     */
    public static JsonObject member(JsonObject profile, String uuid) {
        JsonObject members = object(profile, "members");
        if (members == null) return null;
        String normalized = normalizeUuid(uuid);
        JsonElement exact = members.get(normalized);
        if (exact != null && exact.isJsonObject()) return exact.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : members.entrySet()) {
            if (normalizeUuid(entry.getKey()).equals(normalized) && entry.getValue().isJsonObject()) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Only keys with the exact upper-case prefix SKILL_ count. SKILL_MINING with 180 experience
     * becomes MINING at level 2: 180 - 50 - 125 leaves 5, which is below the next step of 200.
     * SKILLS is added only when at least one skill was read.
     */
    private static Map<String, Integer> skills(JsonObject member, Set<ProfileSnapshot.DataSection> sections) {
        JsonObject playerData = object(member, "player_data");
        JsonObject experience = object(playerData, "experience");
        if (experience == null) return Map.of();

        Map<String, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : experience.entrySet()) {
            if (!entry.getKey().startsWith("SKILL_") || !entry.getValue().isJsonPrimitive()) continue;
            result.put(entry.getKey().substring("SKILL_".length()).toUpperCase(Locale.ROOT),
                    level(number(entry.getValue()), SKILL_XP));
        }
        if (!result.isEmpty()) sections.add(ProfileSnapshot.DataSection.SKILLS);
        return result;
    }

    /**
     * Each boss object contributes its xp as a whole number, which is 0 when xp is missing or not
     * numeric. Keys are upper-cased, and entries that are not objects are dropped.
     */
    private static Map<String, Long> slayers(JsonObject member, Set<ProfileSnapshot.DataSection> sections) {
        JsonObject slayer = object(member, "slayer");
        JsonObject bosses = object(slayer, "slayer_bosses");
        if (bosses == null) return Map.of();

        Map<String, Long> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : bosses.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            result.put(entry.getKey().toUpperCase(Locale.ROOT),
                    whole(number(entry.getValue().getAsJsonObject().get("xp"))));
        }
        if (!result.isEmpty()) sections.add(ProfileSnapshot.DataSection.SLAYERS);
        return result;
    }

    /**
     * DUNGEONS is added whenever a dungeons object exists, even without catacombs or classes; in
     * that case the levels and the highest floor are all 0.
     */
    private static ProfileSnapshot.DungeonProgress dungeons(JsonObject member,
                                                            Set<ProfileSnapshot.DataSection> sections) {
        JsonObject dungeons = object(member, "dungeons");
        if (dungeons == null) return ProfileSnapshot.DungeonProgress.EMPTY;
        JsonObject dungeonTypes = object(dungeons, "dungeon_types");
        JsonObject catacombs = object(dungeonTypes, "catacombs");
        JsonObject classes = object(dungeons, "player_classes");

        Map<String, Integer> classLevels = new LinkedHashMap<>();
        if (classes != null) {
            for (Map.Entry<String, JsonElement> entry : classes.entrySet()) {
                if (!entry.getValue().isJsonObject()) continue;
                classLevels.put(entry.getKey().toUpperCase(Locale.ROOT),
                        level(number(entry.getValue().getAsJsonObject().get("experience")), DUNGEON_XP));
            }
        }
        // Keys are parsed as integers, and only floors with a positive completion count raise the
        // maximum. For example, {"0":5, "7":2, "x":9} gives 7, because "x" fails to parse and is
        // skipped.
        int highestFloor = 0;
        JsonObject completions = object(catacombs, "tier_completions");
        if (completions != null) {
            for (Map.Entry<String, JsonElement> entry : completions.entrySet()) {
                try {
                    int floor = Integer.parseInt(entry.getKey());
                    if (number(entry.getValue()) > 0) highestFloor = Math.max(highestFloor, floor);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        sections.add(ProfileSnapshot.DataSection.DUNGEONS);
        return new ProfileSnapshot.DungeonProgress(
                level(number(catacombs == null ? null : catacombs.get("experience")), DUNGEON_XP),
                highestFloor, classLevels
        );
    }

    /**
     * The total counts every array element, including non-object ones the loop skips. highest is
     * the largest single pet exp, and every tier in the listed set counts as legendary.
     */
    private static ProfileSnapshot.PetProgress pets(JsonObject member, Set<ProfileSnapshot.DataSection> sections) {
        JsonObject petsData = object(member, "pets_data");
        JsonArray pets = array(petsData, "pets");
        if (pets == null) return ProfileSnapshot.PetProgress.EMPTY;

        int legendary = 0;
        long highest = 0L;
        for (JsonElement element : pets) {
            if (!element.isJsonObject()) continue;
            JsonObject pet = element.getAsJsonObject();
            highest = Math.max(highest, whole(number(pet.get("exp"))));
            // A missing tier reads as an empty string, which matches nothing in the set.
            String tier = string(pet, "tier").toUpperCase(Locale.ROOT);
            if (Set.of("LEGENDARY", "MYTHIC", "DIVINE", "SPECIAL", "VERY_SPECIAL").contains(tier)) legendary++;
        }
        sections.add(ProfileSnapshot.DataSection.PETS);
        return new ProfileSnapshot.PetProgress(pets.size(), highest, legendary);
    }

    /**
     * UNLOCKS is added only when player_data exists, even if it lists no zones. A mining_core
     * object alone adds HEART_OF_THE_MOUNTAIN to the result but does not add the section.
     */
    private static Set<String> unlocks(JsonObject member, Set<ProfileSnapshot.DataSection> sections) {
        JsonObject playerData = object(member, "player_data");
        Set<String> result = new LinkedHashSet<>();
        JsonArray zones = array(playerData, "visited_zones");
        if (zones != null) {
            for (JsonElement zone : zones) {
                // Zone names are upper-cased; the set drops duplicates and keeps first-seen order.
                if (zone.isJsonPrimitive()) result.add(zone.getAsString().toUpperCase(Locale.ROOT));
            }
        }
        if (object(member, "mining_core") != null) result.add("HEART_OF_THE_MOUNTAIN");
        if (playerData != null) sections.add(ProfileSnapshot.DataSection.UNLOCKS);
        return result;
    }

    /**
     * Either source alone is enough to add ECONOMY, and the missing side reads as 0 coins.
     */
    private static ProfileSnapshot.EconomyProgress economy(JsonObject profile, JsonObject member,
                                                           Set<ProfileSnapshot.DataSection> sections) {
        JsonObject currencies = object(member, "currencies");
        JsonObject banking = object(profile, "banking");
        if (currencies == null && banking == null) return ProfileSnapshot.EconomyProgress.EMPTY;
        sections.add(ProfileSnapshot.DataSection.ECONOMY);
        return new ProfileSnapshot.EconomyProgress(
                whole(number(currencies == null ? null : currencies.get("coin_purse"))),
                whole(number(banking == null ? null : banking.get("balance"))), null
        );
    }

    /**
     * Walks the increments in order, subtracting each one the remaining experience can cover.
     * Experience left over past the last entry is ignored, so the result never exceeds
     * requirements.length. Negative input is clamped to 0 and gives level 0.
     */
    private static int level(double experience, long[] requirements) {
        double remaining = Math.max(0.0, experience);
        int level = 0;
        for (long requirement : requirements) {
            if (remaining < requirement) break;
            remaining -= requirement;
            level++;
        }
        return level;
    }

    /**
     * Matches lower-cased names. An empty string, which string() returns for a missing field,
     * counts as STANDARD, and any unlisted value becomes UNKNOWN.
     */
    private static ProfileSnapshot.GameMode gameMode(String value) {
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "", "normal", "standard" -> ProfileSnapshot.GameMode.STANDARD;
            case "ironman" -> ProfileSnapshot.GameMode.IRONMAN;
            case "island", "stranded" -> ProfileSnapshot.GameMode.STRANDED;
            case "bingo" -> ProfileSnapshot.GameMode.BINGO;
            default -> ProfileSnapshot.GameMode.UNKNOWN;
        };
    }

    private static JsonObject object(JsonObject parent, String key) {
        if (parent == null) return null;
        JsonElement element = parent.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonObject parent, String key) {
        if (parent == null) return null;
        JsonElement element = parent.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Never returns null, so callers can chain calls such as toUpperCase without a check.
     */
    private static String string(JsonObject parent, String key) {
        if (parent == null) return "";
        JsonElement element = parent.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    /**
     * True only for a primitive whose text reads as true, so a missing key or a number gives
     * false.
     */
    private static boolean bool(JsonObject parent, String key) {
        if (parent == null) return false;
        JsonElement element = parent.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    /**
     * Clamps numbers to at least 0; a non-numeric string, a missing element or a non-primitive
     * element yields 0.
     */
    private static double number(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return 0.0;
        try {
            return Math.max(0.0, element.getAsDouble());
        } catch (NumberFormatException exception) {
            return 0.0;
        }
    }

    /**
     * Drops the fraction and saturates: NaN, infinities and non-positive values give 0, values at
     * or above Long.MAX_VALUE give Long.MAX_VALUE, and 12.9 gives 12.
     */
    private static long whole(double value) {
        if (!Double.isFinite(value) || value <= 0.0) return 0L;
        return value >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) value;
    }

    /**
     * Strips dashes and lower-cases, so the dashed and undashed forms of one uuid compare equal;
     * null becomes an empty string.
     */
    private static String normalizeUuid(String value) {
        return value == null ? "" : value.replace("-", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Keeps only lower-case ASCII letters and digits, so spacing, punctuation and case do not
     * affect profile name matching.
     */
    private static String normalizeName(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
