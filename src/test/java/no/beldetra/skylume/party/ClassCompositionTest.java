package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Missing and duplicate classes under each composition mode. */
class ClassCompositionTest {
    private static final List<PartyMember> PARTY = List.of(
            member("Alex", DungeonClass.MAGE), member("Bea", DungeonClass.MAGE),
            member("Cid", DungeonClass.TANK), member("Dan", DungeonClass.UNKNOWN));

    @Test
    void oneOfEachWantsEveryClassOnce() {
        ClassComposition composition = ClassComposition.planned(PARTY, PartyClassSetup.oneOfEach());
        assertEquals(2, composition.count(DungeonClass.MAGE));
        assertEquals(1, composition.unknownCount());
        assertEquals(Map.of(DungeonClass.ARCHER, 1, DungeonClass.HEALER, 1, DungeonClass.BERSERK, 1),
                composition.missingClasses());
        assertEquals(Set.of(DungeonClass.MAGE), composition.duplicateClasses());
    }

    @Test
    void noDupesOnlyFlagsRepeatsUnlessAllowed() {
        PartyClassSetup setup = new PartyClassSetup(PartyCompositionMode.NO_DUPES, Map.of(), Set.of());
        ClassComposition composition = ClassComposition.planned(PARTY, setup);
        assertEquals(Map.of(), composition.missingClasses());
        assertEquals(Set.of(DungeonClass.MAGE), composition.duplicateClasses());
        assertEquals(Set.of(), ClassComposition.planned(PARTY,
                setup.withAllowedDuplicate(DungeonClass.MAGE, true)).duplicateClasses());
    }

    @Test
    void customCountsReportShortfallsAndAcceptWantedRepeats() {
        EnumMap<DungeonClass, Integer> counts = new EnumMap<>(DungeonClass.class);
        counts.put(DungeonClass.MAGE, 2);
        counts.put(DungeonClass.HEALER, 2);
        ClassComposition composition = ClassComposition.planned(PARTY,
                new PartyClassSetup(PartyCompositionMode.CUSTOM, counts, Set.of()));
        assertEquals(Map.of(DungeonClass.HEALER, 2), composition.missingClasses());
        assertEquals(Set.of(), composition.duplicateClasses());
    }

    private static PartyMember member(String name, DungeonClass dungeonClass) {
        return PartyMember.create(name, 1L).withPlannedClass(dungeonClass, null, DungeonRoleSource.MANUAL,
                RoleConfidence.CONFIRMED, true, 1L);
    }
}
