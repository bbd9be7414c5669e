package no.beldetra.skylume.party;

/**
 * Why a party chat line is highlighted. Every constant except NONE is also the key of its colour
 * in SkyLumeSettings.partyChatHighlightColors.
 */
public enum PartyChatHighlight {
    /**
     * NONE has no colour entry and leaves the line uncoloured.
     */
    NONE,
    MENTION,
    ACTIVE_CUSTOMER,
    UNPAID_CUSTOMER,
    WAITING_CUSTOMER,
    PARTY_LEADER
}
