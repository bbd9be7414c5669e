package no.beldetra.skylume.party;

/**
 * Which party server actions the local member may use on another member, following Hypixel's
 * party permissions: the leader may do everything, a moderator may only kick plain members.
 */
public final class PartyActionPolicy {
    private PartyActionPolicy() {
    }

    /**
     * False when the actor is unknown (null) or targets themself. Transfer and promote need the
     * leader; demote needs the leader and a moderator target; kick needs the leader, or a moderator
     * kicking a member.
     */
    public static boolean canUse(PartyMember actor, PartyMember target, PartyServerAction action) {
        // Self is detected by normalized name, not by object identity.
        if (actor == null || target == null || actor.normalizedName().equals(target.normalizedName())) return false;
        boolean leader = actor.partyRank() == PartyRank.LEADER;
        return switch (action) {
            case TRANSFER, PROMOTE -> leader;
            case DEMOTE -> leader && target.partyRank() == PartyRank.MODERATOR;
            // && binds before ||, so a moderator may kick only plain members and never another
            // moderator or the leader.
            case KICK -> leader || actor.partyRank() == PartyRank.MODERATOR && target.partyRank() == PartyRank.MEMBER;
        };
    }
}
