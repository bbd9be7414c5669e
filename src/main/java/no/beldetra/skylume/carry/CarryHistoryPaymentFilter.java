package no.beldetra.skylume.carry;

/**
 * PAID keeps entries with nothing outstanding, UNPAID those still owing coins.
 */
public enum CarryHistoryPaymentFilter {
    ALL,
    /**
     * PAID means outstanding is exactly zero; UNPAID means it is above zero.
     */
    PAID,
    UNPAID
}
