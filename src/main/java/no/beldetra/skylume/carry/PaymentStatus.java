/*
 * Payment states from unpaid through partial, paid, overpaid, refunded and free.
 */
package no.beldetra.skylume.carry;

public enum PaymentStatus {
    UNPAID,
    PARTIALLY_PAID,
    PAID,
    OVERPAID,
    REFUNDED,
    FREE
}
