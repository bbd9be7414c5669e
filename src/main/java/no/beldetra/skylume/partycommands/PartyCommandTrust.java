package no.beldetra.skylume.partycommands;

import no.beldetra.skylume.party.PartyRank;

/** Who may trigger SkyLume's party chat commands (!warp, !pt, ...). */
public enum PartyCommandTrust {
    LEADER_ONLY,
    MODERATOR_OR_LEADER,
    PARTY_MEMBERS,
    NOBODY;

    /** A null or unknown stored name gives PARTY_MEMBERS, the settings default. */
    public static PartyCommandTrust fromConfig(String value) {
        if (value == null) {
            return PARTY_MEMBERS;
        }
        try {
            // valueOf is exact and case-sensitive, so "leader_only" also falls back to
            // PARTY_MEMBERS.
            return valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return PARTY_MEMBERS;
        }
    }

    /** Whether a requester with this party rank may run a command. */
    public boolean allows(PartyRank rank) {
        return switch (this) {
            case LEADER_ONLY -> rank == PartyRank.LEADER;
            case MODERATOR_OR_LEADER -> rank == PartyRank.LEADER || rank == PartyRank.MODERATOR;
            // Allows any rank, even a null one; the other cases compare the rank to constants.
            case PARTY_MEMBERS -> true;
            case NOBODY -> false;
        };
    }
}
