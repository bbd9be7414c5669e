package no.beldetra.skylume.party;

/**
 * Where the local player stands with a party. INVITED means an invite arrived while not in a
 * party; REFRESHING is an ACTIVE party waiting for a "/party list" reply.
 */
public enum PartyLifecycle {
    NOT_IN_PARTY,
    INVITED,
    ACTIVE,
    /**
     * REFRESHING still means in a party, only with a roster reply pending.
     */
    REFRESHING
}
