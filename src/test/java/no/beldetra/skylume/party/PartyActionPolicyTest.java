/*
 * Checks canUse for a moderator against each target rank and action, and that acting on oneself or
 * with a null actor is refused.
 */
package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** What a moderator may do, and nobody acting on themself or from outside the roster. */
class PartyActionPolicyTest {
    /**
     * Each row gives the target's rank, the action and whether a moderator may use it; only
     * kicking a plain member is allowed.
     */
    @ParameterizedTest
    @CsvSource({"MEMBER, KICK, true", "MODERATOR, KICK, false", "MEMBER, PROMOTE, false"})
    void aModeratorMayOnlyKickPlainMembers(PartyRank target, PartyServerAction action, boolean allowed) {
        assertEquals(allowed, PartyActionPolicy.canUse(PartyMember.create("Mod", 1L).withRank(PartyRank.MODERATOR, 1L),
                PartyMember.create("Target", 1L).withRank(target, 1L), action));
    }

    @Test
    void nobodyActsOnThemselfOrWithoutARosterEntry() {
        PartyMember leader = PartyMember.create("Leader", 1L).withRank(PartyRank.LEADER, 1L);
        // The target name differs only in spaces and case, yet counts as the same player, so even
        // the leader may not kick it.
        assertFalse(PartyActionPolicy.canUse(leader, PartyMember.create(" leader ", 2L), PartyServerAction.KICK));
        // A null actor, one with no roster entry, gives false rather than an exception.
        assertFalse(PartyActionPolicy.canUse(null, PartyMember.create("Bea", 2L), PartyServerAction.KICK));
    }
}
