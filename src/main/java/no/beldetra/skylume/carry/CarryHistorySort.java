package no.beldetra.skylume.carry;

/**
 * NEWEST and OLDEST order by end time, CUSTOMER by name, REVENUE by net income and COMPLETIONS by
 * completed carries, the largest first.
 */
public enum CarryHistorySort {
    /**
     * Under every sort, ties fall back to newest first and then to the order id.
     */
    NEWEST,
    OLDEST,
    CUSTOMER,
    REVENUE,
    COMPLETIONS
}
