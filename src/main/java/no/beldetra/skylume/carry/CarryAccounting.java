package no.beldetra.skylume.carry;

import java.util.List;

/**
 * Payment arithmetic shared by the session, the carry card and the history.
 */
public final class CarryAccounting {
    private CarryAccounting() {
    }

    /**
     * Sums what was received minus what was refunded over the orders. addExact throws
     * ArithmeticException on overflow rather than wrapping.
     */
    public static long income(List<CarryOrder> orders) {
        // An empty list gives 0.
        long total = 0L;
        for (CarryOrder order : orders) {
            // Refunds larger than the payment make an order's share negative, which lowers the
            // total.
            total = Math.addExact(total, order.netReceivedPayment());
        }
        return total;
    }

    /**
     * The agreed total is spread evenly over the ordered carries, rounded down, so 10 coins for 3
     * carries is 3 per carry. The amount earned for the completed carries is the exact share of the
     * total, rounded down: 2 of 3 carries earn 6, and a full order earns the whole total.
     */
    public static CarryPaymentSummary summarize(CarryOrder order) {
        long total = order.totalPrice();
        // An order with zero ordered carries throws ArithmeticException here, since this is long
        // division by zero.
        long perCarry = total / order.orderedCarries();
        // Worked example: 10 coins over 3 carries gives perCarry 3 and remainder 1. A full order
        // earns 3*3 + 1*3/3 = 10.
        long remainder = total % order.orderedCarries();
        // remainder and completedCarries are both below orderedCarries (an int), so their product
        // cannot overflow, and perCarry times completed never exceeds the total.
        long earned = perCarry * order.completedCarries() + remainder * order.completedCarries() / order.orderedCarries();
        return new CarryPaymentSummary(total, perCarry, earned, order.receivedPayment(), order.refundedPayment(),
                order.netReceivedPayment(), order.outstandingAmount(), order.overpaidAmount(), order.paymentStatus());
    }
}
