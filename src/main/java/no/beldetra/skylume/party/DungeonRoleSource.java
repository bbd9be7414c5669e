package no.beldetra.skylume.party;

/**
 * Where a member's dungeon class came from. LIVE_DUNGEON feeds only the active class slot; the
 * others feed the planned slot, where PartyRoleResolver ranks them from LIVE_DUNGEON (highest) down
 * to UNKNOWN.
 */
public enum DungeonRoleSource {
    LIVE_DUNGEON,
    MANUAL,
    PARTY_FINDER,
    API_CACHE,
    LOCAL_CACHE,
    /**
     * Listed from highest to lowest rank, with UNKNOWN below every real source.
     */
    UNKNOWN
}
