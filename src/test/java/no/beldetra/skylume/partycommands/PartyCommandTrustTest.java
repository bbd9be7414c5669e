package no.beldetra.skylume.partycommands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import no.beldetra.skylume.party.PartyRank;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Which requester ranks each trust level lets run party commands. */
class PartyCommandTrustTest {
    @ParameterizedTest
    @CsvSource({
            "LEADER_ONLY, true, false, false",
            "MODERATOR_OR_LEADER, true, true, false",
            "PARTY_MEMBERS, true, true, true",
            "NOBODY, false, false, false",
            "bogus, true, true, true"})
    void trustLevelsAllowTheirRanks(String stored, boolean leader, boolean moderator, boolean member) {
        PartyCommandTrust trust = PartyCommandTrust.fromConfig(stored);
        assertEquals(leader, trust.allows(PartyRank.LEADER));
        assertEquals(moderator, trust.allows(PartyRank.MODERATOR));
        assertEquals(member, trust.allows(PartyRank.MEMBER));
    }
}
