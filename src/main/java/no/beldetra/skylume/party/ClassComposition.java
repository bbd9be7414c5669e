package no.beldetra.skylume.party;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * How many members play each class, measured against a PartyClassSetup.
 * <ul>
 *   <li>ONE_OF_EACH wants every class once and reports each absent class as missing.</li>
 *   <li>NO_DUPES wants no class twice and reports nothing missing.</li>
 *   <li>CUSTOM wants the saved counts and reports each shortfall.</li>
 * </ul>
 * A class is a duplicate when more members play it than wanted (at least once), unless the setup
 * allows it to repeat. Members without a known class count only as unknown.
 */
public final class ClassComposition {
    private final PartyClassSetup setup;
    private final Map<DungeonClass, Integer> counts;
    private final int unknownCount;
    private final Map<DungeonClass, Integer> missingClasses;
    private final Set<DungeonClass> duplicateClasses;

    /**
     * setup must not be null. Its allowedDuplicates is never null, as PartyClassSetup guarantees.
     */
    private ClassComposition(Collection<PartyMember> members, PartyClassSetup setup,
                             Function<PartyMember, DungeonClass> classOf) {
        this.setup = setup;
        EnumMap<DungeonClass, Integer> counted = new EnumMap<>(DungeonClass.class);
        int unknown = 0;
        for (PartyMember member : members) {
            DungeonClass dungeonClass = classOf.apply(member);
            // UNKNOWN members are counted apart and are never missing or duplicate.
            if (dungeonClass == DungeonClass.UNKNOWN) unknown++;
            else counted.merge(dungeonClass, 1, Integer::sum);
        }
        EnumMap<DungeonClass, Integer> missing = new EnumMap<>(DungeonClass.class);
        EnumSet<DungeonClass> duplicates = EnumSet.noneOf(DungeonClass.class);
        for (DungeonClass dungeonClass : DungeonClass.values()) {
            if (dungeonClass == DungeonClass.UNKNOWN) continue;
            int count = counted.getOrDefault(dungeonClass, 0);
            int wanted = wanted(setup, dungeonClass);
            // In NO_DUPES wanted is 0, so nothing is ever missing. In CUSTOM, wanting 3 healers
            // with 1 present gives 2 missing.
            if (count < wanted) missing.put(dungeonClass, wanted - count);
            // max(1, wanted) lets a class wanted 0 times still appear once. With 2 tanks wanted, 3
            // is a duplicate but 2 is not, and in NO_DUPES 2 mages are a duplicate.
            if (count > Math.max(1, wanted) && !setup.allowedDuplicates().contains(dungeonClass)) {
                duplicates.add(dungeonClass);
            }
        }
        // The EnumMaps keep class order, and only read-only views leave this class.
        this.counts = Collections.unmodifiableMap(counted);
        this.unknownCount = unknown;
        this.missingClasses = Collections.unmodifiableMap(missing);
        this.duplicateClasses = Collections.unmodifiableSet(duplicates);
    }

    /** Counts the planned classes. */
    public static ClassComposition planned(Collection<PartyMember> members, PartyClassSetup setup) {
        return new ClassComposition(members, setup, PartyMember::plannedClass);
    }

    /** Counts the live active classes. */
    public static ClassComposition active(Collection<PartyMember> members, PartyClassSetup setup) {
        return new ClassComposition(members, setup, PartyMember::activeClass);
    }

    /** Counts each member's active class while live, otherwise the planned class. */
    public static ClassComposition resolved(Collection<PartyMember> members, PartyClassSetup setup) {
        return new ClassComposition(members, setup, PartyMember::resolvedClass);
    }

    public PartyClassSetup setup() {
        return setup;
    }

    public int count(DungeonClass dungeonClass) {
        // Asking for UNKNOWN returns the unknown count.
        return dungeonClass == DungeonClass.UNKNOWN ? unknownCount : counts.getOrDefault(dungeonClass, 0);
    }

    public int unknownCount() {
        return unknownCount;
    }

    /** How many more members of each class are wanted, in class order. */
    public Map<DungeonClass, Integer> missingClasses() {
        return missingClasses;
    }

    public Set<DungeonClass> duplicateClasses() {
        return duplicateClasses;
    }

    private static int wanted(PartyClassSetup setup, DungeonClass dungeonClass) {
        return switch (setup.mode()) {
            case ONE_OF_EACH -> 1;
            case NO_DUPES -> 0;
            case CUSTOM -> setup.desired(dungeonClass);
        };
    }
}
