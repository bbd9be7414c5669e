/*
 * Checks which party ranks each of two trust levels lets through, one CSV row per level giving the
 * expected answer for leader, moderator and member in turn.
 */
package no.beldetra.skylume.partycommands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import no.beldetra.skylume.party.PartyRank;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The trust levels the party command job does not play. */
class PartyCommandTrustTest {
    @ParameterizedTest
    @CsvSource({"MODERATOR_OR_LEADER, true, true, false", "NOBODY, false, false, false"})
    void trustLevelsAllowTheirRanks(PartyCommandTrust trust, boolean leader, boolean moderator, boolean member) {
        assertEquals(leader, trust.allows(PartyRank.LEADER));
        assertEquals(moderator, trust.allows(PartyRank.MODERATOR));
        assertEquals(member, trust.allows(PartyRank.MEMBER));
    }
}
