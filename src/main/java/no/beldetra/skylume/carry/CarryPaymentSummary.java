/*
 * Record bundling payment amounts as long values with a PaymentStatus, with no checks or logic of
 * its own.
 */
package no.beldetra.skylume.carry;

public record CarryPaymentSummary(
        long agreedTotalPrice,
        long pricePerCompletedCarry,
        long earnedForCompletedCarries,
        long receivedPayment,
        long refundedPayment,
        long netReceivedPayment,
        long outstandingPayment,
        long overpayment,
        PaymentStatus paymentStatus) {
}
