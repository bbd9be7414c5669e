package no.beldetra.skylume.party;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The wanted class composition: a mode, the desired count per class and the classes that may
 * appear more than once. Immutable with value equality, so an unchanged setup does not republish
 * the party state.
 */
public record PartyClassSetup(PartyCompositionMode mode, Map<DungeonClass, Integer> desiredCounts,
                              Set<DungeonClass> allowedDuplicates) {
    public PartyClassSetup {
        // A null mode falls back to ONE_OF_EACH.
        mode = mode == null ? PartyCompositionMode.ONE_OF_EACH : mode;
        // Enum-ordered read-only copies, so iteration follows class order and callers cannot
        // change a published setup.
        EnumMap<DungeonClass, Integer> counts = new EnumMap<>(DungeonClass.class);
        // Null counts or duplicates become empty.
        if (desiredCounts != null) {
            counts.putAll(desiredCounts);
        }
        EnumSet<DungeonClass> duplicates = EnumSet.noneOf(DungeonClass.class);
        if (allowedDuplicates != null) {
            duplicates.addAll(allowedDuplicates);
        }
        desiredCounts = Collections.unmodifiableMap(counts);
        allowedDuplicates = Collections.unmodifiableSet(duplicates);
    }

    /** One archer, mage, tank, healer and berserk, and no duplicates. */
    public static PartyClassSetup oneOfEach() {
        EnumMap<DungeonClass, Integer> counts = new EnumMap<>(DungeonClass.class);
        for (DungeonClass dungeonClass : DungeonClass.values()) {
            if (dungeonClass != DungeonClass.UNKNOWN) {
                // UNKNOWN gets no count, so desired(UNKNOWN) is 0.
                counts.put(dungeonClass, 1);
            }
        }
        return new PartyClassSetup(PartyCompositionMode.ONE_OF_EACH, counts, Set.of());
    }

    /** A class without a stored count is wanted 0 times. */
    public int desired(DungeonClass dungeonClass) {
        return desiredCounts.getOrDefault(dungeonClass, 0);
    }

    /**
     * Returns a new setup and leaves this one unchanged.
     */
    public PartyClassSetup withDesired(DungeonClass dungeonClass, int count) {
        EnumMap<DungeonClass, Integer> counts = new EnumMap<>(DungeonClass.class);
        counts.putAll(desiredCounts);
        // Negative counts are clamped to 0.
        counts.put(dungeonClass, Math.max(0, count));
        return new PartyClassSetup(mode, counts, allowedDuplicates);
    }

    /**
     * Adding a class already present or removing an absent one yields an equal setup, which does
     * not republish.
     */
    public PartyClassSetup withAllowedDuplicate(DungeonClass dungeonClass, boolean allowed) {
        EnumSet<DungeonClass> duplicates = EnumSet.noneOf(DungeonClass.class);
        duplicates.addAll(allowedDuplicates);
        if (allowed) {
            duplicates.add(dungeonClass);
        } else {
            duplicates.remove(dungeonClass);
        }
        return new PartyClassSetup(mode, desiredCounts, duplicates);
    }
}
