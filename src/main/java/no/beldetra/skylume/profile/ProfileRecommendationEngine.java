/*
 * Turns a ProfileSnapshot into at most three ranked, evidence-backed recommendations. recommend
 * runs seven rule methods in a fixed order over one shared candidate list. Each rule returns early
 * unless its data section is flagged as available, and otherwise appends zero or one candidate
 * built through rec. selectTop then filters, sorts and trims that list. Sorting uses score,
 * category name and action, so the order in which rules run only matters for candidates that are
 * equal on all three keys.
 */
package no.beldetra.skylume.profile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Produces a maximum of three explainable recommendations from normalized data.
 * Missing values are never treated as zero.
 */
public final class ProfileRecommendationEngine {

    /**
     * Only these skills count toward the average and the lowest skill. Any other keys in
     * skillLevels are ignored.
     */
    private static final List<String> CORE_SKILLS = List.of(
            "FARMING", "MINING", "COMBAT", "FORAGING",
            "FISHING", "ENCHANTING", "ALCHEMY", "TAMING");
    /**
     * Only these four slayer types are compared. Other slayer keys in the snapshot are ignored.
     */
    private static final List<String> CORE_SLAYERS = List.of("ZOMBIE", "SPIDER", "WOLF", "ENDERMAN");

    /**
     * A null snapshot yields an empty list. Otherwise every applicable rule adds its candidate
     * before selectTop trims the list to three.
     */
    public List<ProfileRecommendation> recommend(ProfileSnapshot snapshot) {
        if (snapshot == null) {
            return List.of();
        }
        List<ProfileRecommendation> candidates = new ArrayList<>();
        skills(snapshot, candidates);
        unlocks(snapshot, candidates);
        dungeons(snapshot, candidates);
        slayers(snapshot, candidates);
        pets(snapshot, candidates);
        economy(snapshot, candidates);
        accessories(snapshot, candidates);
        return selectTop(snapshot, candidates);
    }

    /**
     * Returns an empty list when the snapshot or the candidates are null or empty. For IRONMAN and
     * STRANDED modes, market-dependent candidates are dropped. The rest are ordered by score,
     * highest first, then by category enum name, then by action text. For example, with scores 96,
     * 91, 87 and 78, only the first three are kept. When two candidates have equal scores, ECONOMY
     * sorts before PETS.
     */
    List<ProfileRecommendation> selectTop(ProfileSnapshot snapshot,
                                          List<ProfileRecommendation> candidates) {
        if (snapshot == null || candidates == null || candidates.isEmpty()) {
            return List.of();
        }
        return candidates.stream()
                .filter(candidate -> !snapshot.ironmanLike() || !candidate.marketDependent())
                .sorted(Comparator
                        .comparingInt(ProfileRecommendation::score).reversed()
                        .thenComparing(candidate -> candidate.category().name())
                        .thenComparing(ProfileRecommendation::action))
                .limit(3)
                .toList();
    }

    private void skills(ProfileSnapshot snapshot, List<ProfileRecommendation> out) {
        if (!snapshot.has(ProfileSnapshot.DataSection.SKILLS)) {
            return;
        }
        // Skills missing from the map are excluded rather than counted as zero, so the average
        // covers only the reported core skills.
        Map<String, Integer> skills = snapshot.skillLevels();
        List<Map.Entry<String, Integer>> known = CORE_SKILLS.stream()
                .filter(skills::containsKey)
                .map(skill -> Map.entry(skill, skills.get(skill)))
                .toList();
        if (known.isEmpty()) {
            return;
        }
        // The lowest level wins, and ties go to the alphabetically first name. With FARMING 10 and
        // MINING 10, FARMING is picked.
        Map.Entry<String, Integer> lowest = known.stream()
                .min(Map.Entry.<String, Integer>comparingByValue()
                        .thenComparing(Map.Entry::getKey))
                .orElseThrow();
        // The orElse fallback is never reached here, because known was already checked to be
        // non-empty.
        double average = known.stream().mapToInt(Map.Entry::getValue).average().orElse(0.0);
        // The HIGH case fires if either test fails. Levels 25, 25 and 14 average 21.3, but 14 is
        // below 15, so the score is 96. Levels 22, 24 and 26 average 24 with a lowest of 22,
        // giving the NORMAL score of 58. An average of at least 30 with a lowest of at least 15
        // adds nothing.
        if (average < 20.0 || lowest.getValue() < 15) {
            out.add(rec("Raise " + title(lowest.getKey()) + " to level 20",
                    "Your lowest core skill is holding back broad account progression.",
                    ProfileRecommendation.Category.SKILLS,
                    ProfileRecommendation.Priority.HIGH, 96, false,
                    "Core skill average: " + oneDecimal(average),
                    title(lowest.getKey()) + " level: " + lowest.getValue()));
        } else if (average < 30.0) {
            out.add(rec("Build your core skill average toward 30",
                    "Balanced skill levels unlock useful stats and progression requirements.",
                    ProfileRecommendation.Category.SKILLS,
                    ProfileRecommendation.Priority.NORMAL, 58, false,
                    "Core skill average: " + oneDecimal(average),
                    "Lowest core skill: " + title(lowest.getKey()) + " " + lowest.getValue()));
        }
    }

    private void unlocks(ProfileSnapshot snapshot, List<ProfileRecommendation> out) {
        if (!snapshot.has(ProfileSnapshot.DataSection.UNLOCKS)
                || !snapshot.has(ProfileSnapshot.DataSection.SKILLS)) {
            return;
        }
        // SKILLS must also be available because the level comes from skillLevels. A missing MINING
        // entry becomes -1, which fails the level-12 check.
        int mining = snapshot.skillLevels().getOrDefault("MINING", -1);
        if (mining >= 12 && !snapshot.unlocks().contains("HEART_OF_THE_MOUNTAIN")) {
            out.add(rec("Unlock the Heart of the Mountain",
                    "Your Mining level is ready for an important long-term progression system.",
                    ProfileRecommendation.Category.UNLOCKS,
                    ProfileRecommendation.Priority.HIGH, 91, false,
                    "Mining level: " + mining,
                    "Heart of the Mountain data: not unlocked"));
        }
    }

    private void dungeons(ProfileSnapshot snapshot, List<ProfileRecommendation> out) {
        if (!snapshot.has(ProfileSnapshot.DataSection.DUNGEONS)) {
            return;
        }
        int catacombs = snapshot.dungeons().catacombsLevel();
        // A value of -1 means Combat is unknown. The next check treats unknown Combat as eligible
        // for the HIGH dungeon advice.
        int combat = snapshot.skillLevels().getOrDefault("COMBAT", -1);
        // When Catacombs is below 10 but Combat is known and below 15, the HIGH branch is skipped.
        // Control then falls to the "toward 20" branch. For example, Catacombs 5 with Combat 10
        // yields the NORMAL candidate scored 55.
        if (catacombs < 10 && (combat < 0 || combat >= 15)) {
            out.add(rec("Progress Catacombs to level 10",
                    "Early Catacombs levels unlock a large set of useful dungeon gear and floors.",
                    ProfileRecommendation.Category.DUNGEONS,
                    ProfileRecommendation.Priority.HIGH, 87, false,
                    "Catacombs level: " + catacombs,
                    "Highest completed floor: "
                            + snapshot.dungeons().highestCompletedFloor()));
        } else if (catacombs < 20) {
            out.add(rec("Progress Catacombs toward level 20",
                    "This is the next broad dungeon milestone visible in your profile data.",
                    ProfileRecommendation.Category.DUNGEONS,
                    ProfileRecommendation.Priority.NORMAL, 55, false,
                    "Catacombs level: " + catacombs,
                    "Highest completed floor: "
                            + snapshot.dungeons().highestCompletedFloor()));
        }
    }

    private void slayers(ProfileSnapshot snapshot, List<ProfileRecommendation> out) {
        if (!snapshot.has(ProfileSnapshot.DataSection.SLAYERS)) {
            return;
        }
        // Slayer types absent from slayerXp are left out, not counted as zero XP.
        List<Map.Entry<String, Long>> known = CORE_SLAYERS.stream()
                .filter(snapshot.slayerXp()::containsKey)
                .map(type -> Map.entry(type, snapshot.slayerXp().get(type)))
                .toList();
        if (known.isEmpty()) {
            return;
        }
        // Ties on XP go to the alphabetically first type. With SPIDER 0 and ZOMBIE 0, SPIDER is
        // chosen.
        Map.Entry<String, Long> lowest = known.stream()
                .min(Map.Entry.<String, Long>comparingByValue()
                        .thenComparing(Map.Entry::getKey))
                .orElseThrow();
        if (lowest.getValue() < 1_000L) {
            out.add(rec("Build " + title(lowest.getKey()) + " Slayer to 1,000 XP",
                    "Your core Slayer progression is uneven; this is the lowest reliable entry.",
                    ProfileRecommendation.Category.SLAYERS,
                    ProfileRecommendation.Priority.HIGH, 78, false,
                    title(lowest.getKey()) + " Slayer XP: " + lowest.getValue(),
                    "Core Slayer types compared: " + known.size()));
        }
    }

    private void pets(ProfileSnapshot snapshot, List<ProfileRecommendation> out) {
        if (!snapshot.has(ProfileSnapshot.DataSection.PETS)) {
            return;
        }
        // No pets gives a NORMAL candidate scored 70. Three pets with none Legendary or higher
        // gives LOW 37. Five or more pets, or any Legendary pet, adds nothing.
        if (snapshot.pets().petCount() == 0) {
            out.add(rec("Obtain a useful progression pet",
                    "No pets were present in the profile data returned by Hypixel.",
                    ProfileRecommendation.Category.PETS,
                    ProfileRecommendation.Priority.NORMAL, 70, false,
                    "Registered pets: 0"));
        } else if (snapshot.pets().legendaryOrHigherCount() == 0
                && snapshot.pets().petCount() < 5) {
            out.add(rec("Develop your pet collection",
                    "Your current pet collection is small and has no Legendary-or-higher pet recorded.",
                    ProfileRecommendation.Category.PETS,
                    ProfileRecommendation.Priority.LOW, 37, false,
                    "Registered pets: " + snapshot.pets().petCount(),
                    "Legendary or higher: 0"));
        }
    }

    private void economy(ProfileSnapshot snapshot, List<ProfileRecommendation> out) {
        if (!snapshot.has(ProfileSnapshot.DataSection.ECONOMY)) {
            return;
        }
        // The sum of purse and bank saturates instead of overflowing. reliableNetWorth is not
        // read.
        long liquid = snapshot.economy().liquidCoins();
        if (liquid < 1_000_000L) {
            out.add(rec("Build a 1,000,000 coin reserve",
                    "A small liquid reserve makes normal upgrades and progression costs easier to manage.",
                    ProfileRecommendation.Category.ECONOMY,
                    ProfileRecommendation.Priority.NORMAL, 67, false,
                    "Purse and bank: " + formatCoins(liquid),
                    "Net worth was not assumed"));
        }
    }

    private void accessories(ProfileSnapshot snapshot, List<ProfileRecommendation> out) {
        // Requiring the complete flag stops a partial capture from producing a misleadingly low
        // family count.
        if (!snapshot.has(ProfileSnapshot.DataSection.ACCESSORIES)
                || !snapshot.accessories().complete()) {
            return;
        }
        int families = snapshot.accessories().observedUniqueFamilies();
        if (families < 20) {
            out.add(rec("Expand accessory family coverage",
                    "Your fully observed accessory data shows room for secondary Magical Power progress.",
                    ProfileRecommendation.Category.ACCESSORIES,
                    ProfileRecommendation.Priority.LOW, 34, false,
                    "Observed unique accessory families: " + families,
                    "Accessory capture: complete"));
        }
    }

    /**
     * Evidence varargs become an immutable list. The arguments are reordered into the
     * ProfileRecommendation constructor order, where score comes last.
     */
    private static ProfileRecommendation rec(
            String action,
            String reason,
            ProfileRecommendation.Category category,
            ProfileRecommendation.Priority priority,
            int score,
            boolean marketDependent,
            String... evidence) {
        return new ProfileRecommendation(action, reason, category, priority,
                List.of(evidence), marketDependent, score);
    }

    /**
     * Turns "HEART_OF_THE_MOUNTAIN" into "Heart of the mountain". The value must be non-empty,
     * because charAt(0) throws on an empty string.
     */
    private static String title(String value) {
        String lower = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator, so 21.333 becomes "21.3".
     */
    private static String oneDecimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String formatCoins(long value) {
        // With Locale.ROOT grouping, 1234567 renders as "1,234,567 coins".
        return String.format(Locale.ROOT, "%,d coins", value);
    }
}
