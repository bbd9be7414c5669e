/*
 * Holds one carry session as a record: an id, whether several orders may be active at once, a
 * paused flag, the order list, and creation and update times. The derived methods recompute their
 * views and sums from the order list on every call. Money totals add with Math.addExact, so a sum
 * past Long.MAX_VALUE throws ArithmeticException instead of wrapping to a negative figure.
 */
package no.beldetra.skylume.carry;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public record CarrySession(
        UUID sessionId,
        boolean multiCarryEnabled,
        boolean paused,
        List<CarryOrder> orders,
        long createdAt,
        long updatedAt
) {
    /**
     * A null id gets a random UUID and a null list becomes empty. List.copyOf detaches the list
     * from the caller's and throws on null elements. Negative timestamps are rejected, but zero is
     * accepted.
     */
    public CarrySession {
        sessionId = sessionId == null ? UUID.randomUUID() : sessionId;
        orders = List.copyOf(orders == null ? List.of() : orders);
        if (createdAt < 0L || updatedAt < 0L) {
            throw new IllegalArgumentException("timestamps cannot be negative");
        }
    }

    /**
     * Constructor without a paused flag; sessions built through it start unpaused.
     */
    public CarrySession(
            UUID sessionId,
            boolean multiCarryEnabled,
            List<CarryOrder> orders,
            long createdAt,
            long updatedAt
    ) {
        this(sessionId, multiCarryEnabled, false, orders, createdAt, updatedAt);
    }

    public static CarrySession empty(long now) {
        return new CarrySession(UUID.randomUUID(), false, false, List.of(), now, now);
    }

    /**
     * Orders sort by ascending queuePosition, with ties broken by earlier createdAt, so two orders
     * both at position 0 list the older one first.
     */
    public List<CarryOrder> queuedOrders() {
        return orders.stream()
                .sorted(Comparator.comparingInt(CarryOrder::queuePosition).thenComparingLong(CarryOrder::createdAt))
                .toList();
    }

    public Optional<CarryOrder> order(UUID orderId) {
        return orders.stream().filter(order -> order.orderId().equals(orderId)).findFirst();
    }

    public List<CarryOrder> activeOrders() {
        return orders.stream().filter(order -> order.status() == CarryStatus.ACTIVE).toList();
    }

    /**
     * Adds each order's totalPrice. Overflow throws instead of producing a wrong total.
     */
    public long totalPrice() {
        long total = 0L;
        for (CarryOrder order : orders) {
            total = Math.addExact(total, order.totalPrice());
        }
        return total;
    }

    /**
     * Returns the same figure as incomeThisSession, because both delegate to
     * CarryAccounting.income over every order.
     */
    public long totalReceived() {
        return CarryAccounting.income(orders);
    }

    public long totalRefunded() {
        long total = 0L;
        for (CarryOrder order : orders) {
            total = Math.addExact(total, order.refundedPayment());
        }
        return total;
    }

    public long totalOverpaid() {
        long total = 0L;
        for (CarryOrder order : orders) {
            total = Math.addExact(total, order.overpaidAmount());
        }
        return total;
    }

    public long incomeThisSession() {
        return CarryAccounting.income(orders);
    }

    public long totalOutstanding() {
        long total = 0L;
        for (CarryOrder order : orders) {
            total = Math.addExact(total, order.outstandingAmount());
        }
        return total;
    }

    public int completedCarries() {
        return orders.stream().mapToInt(CarryOrder::completedCarries).sum();
    }

    public int orderedCarries() {
        return orders.stream().mapToInt(CarryOrder::orderedCarries).sum();
    }

    /**
     * Counts every order that is not COMPLETED, CANCELLED or REFUNDED, so PAUSED and
     * CUSTOMER_OFFLINE orders still count as waiting.
     */
    public long waitingCustomerCount() {
        return orders.stream()
                .filter(order -> order.status() != CarryStatus.COMPLETED
                        && order.status() != CarryStatus.CANCELLED
                        && order.status() != CarryStatus.REFUNDED)
                .count();
    }
}
