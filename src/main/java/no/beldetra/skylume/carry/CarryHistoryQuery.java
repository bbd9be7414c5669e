package no.beldetra.skylume.carry;

/**
 * Filters and sort for the carry history. A blank search, a null slayer and null time bounds
 * filter nothing; from and to are inclusive end times in epoch milliseconds.
 */
public record CarryHistoryQuery(
        String search,
        SlayerType slayerOrNull,
        Long from,
        Long to,
        CarryHistoryPaymentFilter payment,
        CarryHistorySort sort) {
    public CarryHistoryQuery {
        // Trimmed here, so a search of only spaces counts as blank and filters nothing.
        search = search.trim();
    }
}
