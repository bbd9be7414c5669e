package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.Set;

import no.beldetra.skylume.carry.CarryCustomer;

import org.junit.jupiter.api.Test;

/** Name keys and the resolved class slot. */
class PartyMemberTest {
    @Test
    void namesNormalizeAlikeEverywhereAndInAnyLocale() {
        Locale previous = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("tr"));
            assertEquals("iris_1", PartyMember.normalizeName("  IRIS_1 "));
            assertEquals(PartyMember.normalizeName(" IRIS_1"), CarryCustomer.normalize(" IRIS_1"));
            // Markers toggled by the shown name are kept by the roster key.
            PartyMemberMarkers markers = PartyMemberMarkers.empty().toggleCarryCustomer("IRIS_1");
            assertEquals(Set.of("iris_1"), markers.retainMembers(Set.of("iris_1")).carryCustomers());
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    void liveClassWinsOverPlannedUntilCleared() {
        PartyMember member = PartyMember.create("Alex", 1L)
                .withPlannedClass(DungeonClass.HEALER, 30, DungeonRoleSource.PARTY_FINDER, RoleConfidence.HIGH, false, 2L)
                .withActiveClass(DungeonClass.MAGE, 14, DungeonRoleSource.LIVE_DUNGEON, RoleConfidence.CONFIRMED, 3L);
        assertEquals(DungeonClass.MAGE, member.resolvedClass());
        assertEquals(3L, member.resolvedClassUpdatedAt());

        PartyMember cleared = member.clearActiveClass(4L);
        assertEquals(DungeonClass.HEALER, cleared.resolvedClass());
        assertEquals(DungeonRoleSource.PARTY_FINDER, cleared.resolvedClassSource());
        assertEquals(2L, cleared.resolvedClassUpdatedAt());
    }
}
