/*
 * Holds one captured profile as an immutable record. Its compact constructor turns nulls into
 * empty strings, empty collections, the nested EMPTY constants, UNKNOWN mode or Instant.EPOCH.
 * availableSections records which parts were actually captured, and has() checks it. Because
 * missing nested data defaults to zeros, callers must check has() before trusting a zero. The
 * nested records clamp negative numbers to zero.
 */
package no.beldetra.skylume.profile;

import java.time.Instant;
import java.util.Map;
import java.util.Set;

/**
 * Immutable SkyBlock profile data.
 *
 * <p>Collections are defensively copied.</p>
 */
public record ProfileSnapshot(
        String minecraftUuid,
        String profileId,
        String profileName,
        GameMode gameMode,
        Instant capturedAt,
        Map<String, Integer> skillLevels,
        Map<String, Long> slayerXp,
        DungeonProgress dungeons,
        PetProgress pets,
        Set<String> unlocks,
        EconomyProgress economy,
        AccessoryProgress accessories,
        Set<DataSection> availableSections
) {
    public enum GameMode {
        STANDARD,
        IRONMAN,
        STRANDED,
        BINGO,
        UNKNOWN
    }

    public enum DataSection {
        SKILLS,
        SLAYERS,
        DUNGEONS,
        PETS,
        UNLOCKS,
        ECONOMY,
        NET_WORTH,
        ACCESSORIES
    }

    /**
     * Map.copyOf and Set.copyOf throw NullPointerException on null keys, values or elements. A map
     * containing a null level therefore fails construction instead of being stored.
     */
    public ProfileSnapshot {
        minecraftUuid = safe(minecraftUuid);
        profileId = safe(profileId);
        profileName = safe(profileName);
        gameMode = gameMode == null ? GameMode.UNKNOWN : gameMode;
        capturedAt = capturedAt == null ? Instant.EPOCH : capturedAt;
        skillLevels = skillLevels == null ? Map.of() : Map.copyOf(skillLevels);
        slayerXp = slayerXp == null ? Map.of() : Map.copyOf(slayerXp);
        dungeons = dungeons == null ? DungeonProgress.EMPTY : dungeons;
        pets = pets == null ? PetProgress.EMPTY : pets;
        unlocks = unlocks == null ? Set.of() : Set.copyOf(unlocks);
        economy = economy == null ? EconomyProgress.EMPTY : economy;
        accessories = accessories == null ? AccessoryProgress.EMPTY : accessories;
        availableSections = availableSections == null ? Set.of() : Set.copyOf(availableSections);
    }

    public boolean has(DataSection section) {
        return availableSections.contains(section);
    }

    /**
     * Only IRONMAN and STRANDED count. BINGO and UNKNOWN are treated like STANDARD.
     */
    public boolean ironmanLike() {
        return gameMode == GameMode.IRONMAN || gameMode == GameMode.STRANDED;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    public record DungeonProgress(
            int catacombsLevel,
            int highestCompletedFloor,
            Map<String, Integer> classLevels
    ) {
        /**
         * The constructor substitutes this when dungeon data is null.
         */
        public static final DungeonProgress EMPTY = new DungeonProgress(0, 0, Map.of());

        /**
         * Negative levels and floors become 0, and classLevels is copied immutably.
         */
        public DungeonProgress {
            catacombsLevel = Math.max(0, catacombsLevel);
            highestCompletedFloor = Math.max(0, highestCompletedFloor);
            classLevels = classLevels == null ? Map.of() : Map.copyOf(classLevels);
        }
    }

    public record PetProgress(
            int petCount,
            long highestExperience,
            int legendaryOrHigherCount
    ) {
        public static final PetProgress EMPTY = new PetProgress(0, 0L, 0);

        /**
         * Negative counts and experience are clamped to 0.
         */
        public PetProgress {
            petCount = Math.max(0, petCount);
            highestExperience = Math.max(0L, highestExperience);
            legendaryOrHigherCount = Math.max(0, legendaryOrHigherCount);
        }
    }

    public record EconomyProgress(
            long purse,
            long bank,
            Long reliableNetWorth
    ) {
        public static final EconomyProgress EMPTY = new EconomyProgress(0L, 0L, null);

        /**
         * A negative net worth becomes null, meaning unknown, rather than zero.
         */
        public EconomyProgress {
            purse = Math.max(0L, purse);
            bank = Math.max(0L, bank);
            if (reliableNetWorth != null && reliableNetWorth < 0L) {
                reliableNetWorth = null;
            }
        }

        /**
         * Both fields are non-negative, so only upward overflow is possible. For example, a purse
         * of Long.MAX_VALUE - 5 with a bank of 10 returns Long.MAX_VALUE.
         */
        public long liquidCoins() {
            if (purse > Long.MAX_VALUE - bank) {
                return Long.MAX_VALUE;
            }
            return purse + bank;
        }
    }

    public record AccessoryProgress(int observedUniqueFamilies, boolean complete) {
        public static final AccessoryProgress EMPTY = new AccessoryProgress(0, false);

        /**
         * Only the count is clamped; the complete flag is kept as given.
         */
        public AccessoryProgress {
            observedUniqueFamilies = Math.max(0, observedUniqueFamilies);
        }
    }
}
