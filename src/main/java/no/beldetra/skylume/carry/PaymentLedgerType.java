/*
 * Kinds of ledger entry; ORDER_EDIT is the default when none is given.
 */
package no.beldetra.skylume.carry;

public enum PaymentLedgerType {
    MANUAL_PAYMENT,
    TRADE_PAYMENT,
    MANUAL_REFUND,
    FULL_REFUND,
    ORDER_EDIT
}
