package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Which server actions a party rank may use on another member. */
class PartyActionPolicyTest {
    @ParameterizedTest
    @CsvSource({
            "LEADER, MEMBER, TRANSFER, true",
            "LEADER, MEMBER, PROMOTE, true",
            "LEADER, MEMBER, DEMOTE, false",
            "LEADER, MODERATOR, DEMOTE, true",
            "MODERATOR, MEMBER, KICK, true",
            "MODERATOR, MODERATOR, KICK, false",
            "MODERATOR, MEMBER, PROMOTE, false",
            "MEMBER, MEMBER, KICK, false"})
    void ranksAllowTheirActions(PartyRank actor, PartyRank target, PartyServerAction action, boolean allowed) {
        assertEquals(allowed, PartyActionPolicy.canUse(PartyMember.create("Actor", 1L).withRank(actor, 1L),
                PartyMember.create("Target", 1L).withRank(target, 1L), action));
    }

    @ParameterizedTest
    @CsvSource({"KICK", "TRANSFER"})
    void nobodyActsOnThemselfOrWithoutARosterEntry(PartyServerAction action) {
        PartyMember leader = PartyMember.create("Leader", 1L).withRank(PartyRank.LEADER, 1L);
        assertEquals(false, PartyActionPolicy.canUse(leader, PartyMember.create(" leader ", 2L), action));
        assertEquals(false, PartyActionPolicy.canUse(null, leader, action));
    }
}
