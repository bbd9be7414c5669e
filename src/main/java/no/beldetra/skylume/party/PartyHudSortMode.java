package no.beldetra.skylume.party;

/**
 * Party HUD member order: leader, moderators, members; by resolved class in class order; or by
 * join time. Ties fall back to join time.
 */
public enum PartyHudSortMode {
    /**
     * Every mode breaks ties by join time, then by normalized name.
     */
    PARTY_RANK,
    CLASS,
    JOIN_ORDER
}
