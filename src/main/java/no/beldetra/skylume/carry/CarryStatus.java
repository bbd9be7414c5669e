/*
 * Lifecycle states of a carry order. CarrySession and CarrySessionService treat COMPLETED,
 * CANCELLED and REFUNDED as finished.
 */
package no.beldetra.skylume.carry;

public enum CarryStatus {
    WAITING_FOR_PAYMENT,
    READY,
    ACTIVE,
    PAUSED,
    COMPLETED,
    CANCELLED,
    REFUNDED,
    CUSTOMER_OFFLINE
}
