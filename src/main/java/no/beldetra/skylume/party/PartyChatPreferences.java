package no.beldetra.skylume.party;

/**
 * Which labels and highlights party chat decoration may add, one switch each, as set in the party
 * chat settings.
 */
public record PartyChatPreferences(
        boolean showRank,
        boolean showPlannedClass,
        boolean showActiveClass,
        boolean showCarryStatus,
        boolean highlightActiveCustomer,
        boolean highlightWaitingCustomer,
        boolean highlightUnpaidCustomer,
        boolean highlightLeader,
        boolean highlightMentions) {
}
