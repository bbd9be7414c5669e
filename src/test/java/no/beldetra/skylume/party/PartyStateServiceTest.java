package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import no.beldetra.skylume.state.ClientThreadExecutor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Roster changes of PartyStateService that the new party members drive. */
class PartyStateServiceTest {
    private final AtomicLong clock = new AtomicLong(1_000L);
    private PartyStateService service;

    @BeforeEach
    void party() {
        service = new PartyStateService(ClientThreadExecutor.direct(), clock::incrementAndGet, new PartyRoleResolver());
        service.createParty("Me", null, "Me");
        service.addOrUpdateMember("Alex", null, "[MVP+] Alex");
    }

    @Test
    void dungeonRosterSetsLiveClassesOfMembersOnly() {
        service.observeDungeonRoster(List.of(
                new DungeonRosterEntry("alex", DungeonClass.MAGE, 14, false),
                new DungeonRosterEntry("Me", DungeonClass.UNKNOWN, null, true),
                new DungeonRosterEntry("Stranger", DungeonClass.TANK, 20, false)));
        PartyState state = service.snapshot();
        PartyMember alex = state.member("Alex").orElseThrow();
        assertEquals(DungeonClass.MAGE, alex.resolvedClass());
        assertEquals(DungeonRoleSource.LIVE_DUNGEON, alex.resolvedClassSource());
        assertEquals(14, alex.classLevel());
        assertEquals(DungeonClass.UNKNOWN, state.member("Me").orElseThrow().activeClass());
        assertFalse(state.member("Stranger").isPresent());

        service.clearActiveClasses();
        assertEquals(DungeonClass.UNKNOWN, service.snapshot().member("Alex").orElseThrow().resolvedClass());
    }

    @Test
    void clearingAManualClassLetsPartyFinderReplaceIt() {
        service.setPlannedClass("Alex", DungeonClass.HEALER, null, DungeonRoleSource.MANUAL, RoleConfidence.CONFIRMED);
        service.setPlannedClass("Alex", DungeonClass.ARCHER, 30, DungeonRoleSource.PARTY_FINDER, RoleConfidence.HIGH);
        assertEquals(DungeonClass.HEALER, service.snapshot().member("Alex").orElseThrow().plannedClass());

        service.clearManualClass("Alex");
        PartyMember cleared = service.snapshot().member("Alex").orElseThrow();
        assertFalse(cleared.manuallyOverridden());
        assertEquals(DungeonRoleSource.UNKNOWN, cleared.plannedClassSource());

        service.setPlannedClass("Alex", DungeonClass.ARCHER, 30, DungeonRoleSource.PARTY_FINDER, RoleConfidence.HIGH);
        assertEquals(DungeonClass.ARCHER, service.snapshot().member("Alex").orElseThrow().plannedClass());
    }

    @Test
    void transferKeepsOneLeaderAndResetEmptiesTheParty() {
        service.updateLeader("Alex");
        PartyState state = service.snapshot();
        assertEquals("alex", state.leader().orElseThrow().normalizedName());
        assertEquals(PartyRank.MEMBER, state.member("Me").orElseThrow().partyRank());

        service.disconnect();
        assertFalse(service.snapshot().inParty());
        assertTrue(service.snapshot().members().isEmpty());
    }
}
