/*
 * Models one slayer carry order as an immutable record. Its compact constructor validates counts,
 * prices, payments and timestamps, copies the three history lists, recomputes the payment status
 * and fills in completion state. Every change goes through a with, add or remove method that
 * returns a new order, mostly through the private copy helper, so each edit passes the same
 * constructor checks again. Payment edits go through withPayment, which derives the next payment
 * status, moves the order between waiting, ready and refunded states and appends a ledger entry
 * for any amount change. Completion edits keep the completions list the same length as
 * completedCarries and record manual corrections alongside.
 */
package no.beldetra.skylume.carry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public record CarryOrder(
        UUID orderId,
        CarryCustomer customer,
        SlayerType slayerType,
        SlayerTier slayerTier,
        int orderedCarries,
        int completedCarries,
        long pricePerBoss,
        Long fixedTotalPrice,
        long receivedPayment,
        long refundedPayment,
        CarryStatus status,
        PaymentStatus paymentStatus,
        int queuePosition,
        String assignedCarrier,
        long createdAt,
        Long startedAt,
        Long completedAt,
        long updatedAt,
        String note,
        List<CarryCompletion> completions,
        List<PaymentLedgerEntry> paymentLedger,
        List<CarryManualCorrection> manualCorrections) {

    public CarryOrder {
        Objects.requireNonNull(orderId, "orderId");
        Objects.requireNonNull(customer, "customer");
        slayerType = Objects.requireNonNull(slayerType, "slayerType");
        slayerTier = Objects.requireNonNull(slayerTier, "slayerTier");
        slayerType.validateTier(slayerTier);

        if (orderedCarries <= 0) {
            throw new IllegalArgumentException("orderedCarries must be positive");
        }
        if (completedCarries < 0 || completedCarries > orderedCarries) {
            throw new IllegalArgumentException("completedCarries is outside the order");
        }
        if (pricePerBoss < 0
                || fixedTotalPrice != null && fixedTotalPrice < 0) {
            throw new IllegalArgumentException("prices cannot be negative");
        }
        // Refunds can never exceed what was received, so the net received amount is never
        // negative.
        if (receivedPayment < 0 || refundedPayment < 0 || refundedPayment > receivedPayment) {
            throw new IllegalArgumentException("payment amounts are invalid");
        }
        if (queuePosition < 0) {
            throw new IllegalArgumentException("queuePosition cannot be negative");
        }
        if (createdAt < 0 || updatedAt < 0
                || startedAt != null && startedAt < 0
                || completedAt != null && completedAt < 0) {
            throw new IllegalArgumentException("timestamps cannot be negative");
        }

        // A null status defaults to waiting for payment, even on a free order; create picks READY
        // itself for that case.
        status = Objects.requireNonNullElse(status, CarryStatus.WAITING_FOR_PAYMENT);
        // A blank carrier name is stored as null and any other name is trimmed.
        assignedCarrier = blankToNull(assignedCarrier);
        // A null note becomes an empty string; a non-null note is kept as given, without trimming.
        note = note == null ? "" : note;
        // Null lists become empty, and each list is copied into an unmodifiable list, so later
        // changes to the caller's list do not reach the order.
        completions = List.copyOf(completions == null ? List.of() : completions);
        paymentLedger = List.copyOf(paymentLedger == null ? List.of() : paymentLedger);
        manualCorrections = List.copyOf(manualCorrections == null ? List.of() : manualCorrections);

        // completedCarries and the completions list must stay in step; every method here that
        // changes one changes the other by the same step.
        if (completions.size() != completedCarries) {
            throw new IllegalArgumentException("completion ledger must match completedCarries");
        }

        long total = calculateTotalPrice(pricePerBoss, fixedTotalPrice, orderedCarries);
        // The paymentStatus argument is always overwritten here from the prices and amounts, so
        // callers may pass a stale value.
        paymentStatus = calculatePaymentStatus(total, receivedPayment, refundedPayment);
        // Terminal statuses need a completion time; when none is given, the last update time is
        // used.
        if ((status == CarryStatus.COMPLETED
                || status == CarryStatus.CANCELLED
                || status == CarryStatus.REFUNDED) && completedAt == null) {
            completedAt = updatedAt;
        }
        // Example: ordered 3, completed 3 and status ACTIVE becomes COMPLETED, with completedAt
        // set to updatedAt if it is missing; a cancelled or refunded order keeps its status.
        if (completedCarries == orderedCarries
                && status != CarryStatus.CANCELLED
                && status != CarryStatus.REFUNDED) {
            status = CarryStatus.COMPLETED;
            if (completedAt == null) {
                completedAt = updatedAt;
            }
        }
    }

    /**
     * Starts with no completions, payments, ledger or carrier, and sets both createdAt and
     * updatedAt to now.
     */
    public static CarryOrder create(
            UUID orderId,
            CarryCustomer customer,
            SlayerType slayerType,
            SlayerTier slayerTier,
            int orderedCarries,
            long pricePerBoss,
            Long fixedTotalPrice,
            int queuePosition,
            String note,
            long now) {
        long total = calculateTotalPrice(pricePerBoss, fixedTotalPrice, orderedCarries);
        // A zero total (a fixed price of 0, or a per-boss price of 0 with no fixed price) starts
        // READY; the UNPAID passed below is recomputed to FREE by the constructor.
        CarryStatus initial = total == 0
                ? CarryStatus.READY
                : CarryStatus.WAITING_FOR_PAYMENT;
        return new CarryOrder(orderId, customer, slayerType, slayerTier, orderedCarries, 0,
                pricePerBoss, fixedTotalPrice, 0, 0, initial, PaymentStatus.UNPAID,
                queuePosition, null, now, null, null, now, note, List.of(), List.of(), List.of());
    }

    public int remainingCarries() {
        return orderedCarries - completedCarries;
    }

    /**
     * Recomputed on each call from the current pricing fields, not stored.
     */
    public long totalPrice() {
        return calculateTotalPrice(pricePerBoss, fixedTotalPrice, orderedCarries);
    }

    public long netReceivedPayment() {
        return receivedPayment - refundedPayment;
    }

    /**
     * Example: total 1000, received 1200 and refunded 100 give net 1100, so outstanding is 0 and
     * overpaid is 100; at most one of the two is ever non-zero.
     */
    public long outstandingAmount() {
        return Math.max(0, totalPrice() - netReceivedPayment());
    }

    public long overpaidAmount() {
        return Math.max(0, netReceivedPayment() - totalPrice());
    }

    /**
     * Infers the ledger type: a higher received amount is MANUAL_PAYMENT and a lower one
     * ORDER_EDIT; with received unchanged, an equal or higher refund is MANUAL_REFUND and a lower
     * one ORDER_EDIT. If neither amount changes, no ledger entry is written and the type is not
     * used.
     */
    public CarryOrder withPayment(long received, long refunded, long now) {
        PaymentLedgerType type = received != receivedPayment
                ? received >= receivedPayment
                ? PaymentLedgerType.MANUAL_PAYMENT
                : PaymentLedgerType.ORDER_EDIT
                : refunded >= refundedPayment
                ? PaymentLedgerType.MANUAL_REFUND
                : PaymentLedgerType.ORDER_EDIT;
        return withPayment(received, refunded, now, type, "", "");
    }

    public CarryOrder withPayment(long received, long refunded, long now, PaymentLedgerType ledgerType,
                                  String ledgerNote, String tradeFingerprint) {
        // This call also validates the new amounts, so refunded above received throws before any
        // state is built.
        PaymentStatus nextPayment = calculatePaymentStatus(totalPrice(), received, refunded);
        CarryStatus nextStatus = status;
        // Example: with total 1000, a WAITING_FOR_PAYMENT order that receives 1000 becomes PAID
        // and moves to READY; lowering received to 600 later gives PARTIALLY_PAID and moves READY
        // back. Statuses such as ACTIVE or PAUSED are not changed by these two checks.
        if (status == CarryStatus.WAITING_FOR_PAYMENT && isReadyPayment(nextPayment)) {
            nextStatus = CarryStatus.READY;
        }
        if (status == CarryStatus.READY && !isReadyPayment(nextPayment)) {
            nextStatus = CarryStatus.WAITING_FOR_PAYMENT;
        }
        // A full refund overrides every status, including COMPLETED. Leaving REFUNDED through a
        // new payment returns the order to READY or WAITING_FOR_PAYMENT by the same readiness
        // rule.
        if (nextPayment == PaymentStatus.REFUNDED) {
            nextStatus = CarryStatus.REFUNDED;
        } else if (status == CarryStatus.REFUNDED) {
            nextStatus = isReadyPayment(nextPayment)
                    ? CarryStatus.READY
                    : CarryStatus.WAITING_FOR_PAYMENT;
        }

        ArrayList<PaymentLedgerEntry> updatedLedger = new ArrayList<>(paymentLedger);
        // The deltas are signed, so a reduced amount gives a negative entry; subtractExact throws
        // ArithmeticException on overflow instead of wrapping.
        long receivedDelta = Math.subtractExact(received, receivedPayment);
        long refundedDelta = Math.subtractExact(refunded, refundedPayment);
        if (receivedDelta != 0 || refundedDelta != 0) {
            updatedLedger.add(new PaymentLedgerEntry(UUID.randomUUID(), ledgerType, receivedDelta,
                    refundedDelta, now, ledgerNote, tradeFingerprint));
        }

        return copy(completedCarries, pricePerBoss, fixedTotalPrice, received, refunded, nextStatus,
                queuePosition, assignedCarrier, startedAt, completedAt, now, note, completions,
                updatedLedger, manualCorrections);
    }

    /**
     * Sets startedAt only the first time the order turns ACTIVE, and completedAt only the first
     * time it turns COMPLETED. No transition rules are checked, but the constructor still forces
     * COMPLETED when all carries are done, unless the new status is CANCELLED or REFUNDED.
     */
    public CarryOrder withStatus(CarryStatus newStatus, long now) {
        Long nextStartedAt = startedAt;
        Long nextCompletedAt = completedAt;
        if (newStatus == CarryStatus.ACTIVE && nextStartedAt == null) {
            nextStartedAt = now;
        }
        if (newStatus == CarryStatus.COMPLETED && nextCompletedAt == null) {
            nextCompletedAt = now;
        }
        return copy(completedCarries, pricePerBoss, fixedTotalPrice, receivedPayment, refundedPayment,
                newStatus, queuePosition, assignedCarrier, nextStartedAt, nextCompletedAt, now, note,
                completions, paymentLedger, manualCorrections);
    }

    public CarryOrder withQueuePosition(int newPosition, long now) {
        return copy(completedCarries, pricePerBoss, fixedTotalPrice, receivedPayment, refundedPayment,
                status, newPosition, assignedCarrier, startedAt, completedAt, now, note,
                completions, paymentLedger, manualCorrections);
    }

    /**
     * The constructor trims the carrier name and stores a blank name as null.
     */
    public CarryOrder withAssignedCarrier(String carrier, long now) {
        return copy(completedCarries, pricePerBoss, fixedTotalPrice, receivedPayment, refundedPayment,
                status, queuePosition, carrier, startedAt, completedAt, now, note,
                completions, paymentLedger, manualCorrections);
    }

    public CarryOrder withNote(String newNote, long now) {
        return copy(completedCarries, pricePerBoss, fixedTotalPrice, receivedPayment, refundedPayment,
                status, queuePosition, assignedCarrier, startedAt, completedAt, now, newNote,
                completions, paymentLedger, manualCorrections);
    }

    /**
     * Running withPayment again with the same amounts writes no ledger entry, but it re-derives
     * readiness against the new total. For example, raising the price from 1000 to 1500 with 1000
     * paid moves a READY order back to WAITING_FOR_PAYMENT.
     */
    public CarryOrder withPricing(long newPricePerBoss, Long newFixedTotalPrice, long now) {
        return copy(completedCarries, newPricePerBoss, newFixedTotalPrice, receivedPayment,
                refundedPayment, status, queuePosition, assignedCarrier, startedAt, completedAt,
                now, note, completions, paymentLedger, manualCorrections)
                .withPayment(receivedPayment, refundedPayment, now);
    }

    public CarryOrder withDetails(CarryCustomer newCustomer, SlayerType newSlayerType,
                                  SlayerTier newSlayerTier, int newOrderedCarries, long newPricePerBoss,
                                  Long newFixedTotalPrice, long newReceivedPayment, String newNote,
                                  String newAssignedCarrier, long now) {
        // The ordered count may shrink only down to the carries already done.
        if (newOrderedCarries < completedCarries) {
            throw new IllegalArgumentException("ordered carries cannot be below completed carries");
        }
        // Clamps the refund so refunded stays at or below received in the withPayment call below;
        // for example, refunded 500 with a new received amount of 300 gives a refund of 300.
        long safeRefunded = Math.min(refundedPayment, newReceivedPayment);
        // The order is first rebuilt with the old payment amounts and then passed to withPayment,
        // so a payment change is logged as one ORDER_EDIT entry and the status follows the new
        // total. completedAt is kept, or set to now, when the order is done or terminal, and
        // cleared otherwise.
        CarryOrder edited = new CarryOrder(orderId, newCustomer, newSlayerType, newSlayerTier,
                newOrderedCarries, completedCarries, newPricePerBoss, newFixedTotalPrice,
                receivedPayment, refundedPayment, status, paymentStatus, queuePosition,
                newAssignedCarrier, createdAt, startedAt,
                completedCarries == newOrderedCarries
                        || status == CarryStatus.COMPLETED
                        || status == CarryStatus.CANCELLED
                        || status == CarryStatus.REFUNDED
                        ? (completedAt != null ? completedAt : Long.valueOf(now)) : null, now, newNote,
                completions, paymentLedger, manualCorrections);
        return edited.withPayment(newReceivedPayment, safeRefunded, now, PaymentLedgerType.ORDER_EDIT,
                "Payment changed while editing the order", "");
    }

    /**
     * Only the ACTIVE to CUSTOMER_OFFLINE step is automatic; coming back online leaves the status
     * as it is. It calls the constructor directly because copy always keeps the current customer.
     */
    public CarryOrder withCustomerPresence(boolean online, long now) {
        CarryCustomer updatedCustomer = customer.withPresence(online, now);
        CarryStatus nextStatus = !online && status == CarryStatus.ACTIVE
                ? CarryStatus.CUSTOMER_OFFLINE : status;
        return new CarryOrder(orderId, updatedCustomer, slayerType, slayerTier,
                orderedCarries, completedCarries, pricePerBoss, fixedTotalPrice, receivedPayment,
                refundedPayment, nextStatus, paymentStatus, queuePosition, assignedCarrier,
                createdAt, startedAt, completedAt, now, note, completions, paymentLedger,
                manualCorrections);
    }

    public CarryOrder addCompletion(CarryCompletion completion, long now) {
        // A full order is returned unchanged before the orderId check, so nothing is recorded and
        // updatedAt stays the same.
        if (remainingCarries() == 0) {
            return this;
        }
        if (!completion.orderId().equals(orderId)) {
            throw new IllegalArgumentException("completion belongs to another order");
        }
        ArrayList<CarryCompletion> updatedCompletions = new ArrayList<>(completions);
        updatedCompletions.add(completion);
        ArrayList<CarryManualCorrection> updatedCorrections = new ArrayList<>(manualCorrections);
        // A completion counts as manual when any evidence item is a manual confirmation or has the
        // source MANUAL in any letter case; such a completion also adds a +1 correction entry.
        boolean manual = completion.evidence().stream().anyMatch(evidence ->
                evidence.type() == DetectionEvidenceType.MANUAL_CONFIRMATION
                        || evidence.source().equalsIgnoreCase("MANUAL"));
        if (manual) {
            updatedCorrections.add(new CarryManualCorrection(UUID.randomUUID(),
                    CarryCorrectionType.MANUAL_COMPLETION_ADDED, 1, now, "Completion added manually"));
        }
        int updatedCount = completedCarries + 1;
        // Reaching the ordered count forces COMPLETED and stamps completedAt with now, replacing
        // any earlier completion time.
        CarryStatus updatedStatus = updatedCount >= orderedCarries ? CarryStatus.COMPLETED : status;
        Long updatedCompletedAt = updatedCount >= orderedCarries ? Long.valueOf(now) : completedAt;
        return copy(updatedCount, pricePerBoss, fixedTotalPrice, receivedPayment, refundedPayment,
                updatedStatus, queuePosition, assignedCarrier, startedAt, updatedCompletedAt,
                now, note, updatedCompletions, paymentLedger, updatedCorrections);
    }

    public CarryOrder removeLastCompletion(long now) {
        // On an empty list the order is returned unchanged, and no correction entry is added.
        if (completions.isEmpty()) {
            return this;
        }
        ArrayList<CarryCompletion> updatedCompletions = new ArrayList<>(completions);
        updatedCompletions.removeLast();
        ArrayList<CarryManualCorrection> updatedCorrections = new ArrayList<>(manualCorrections);
        updatedCorrections.add(new CarryManualCorrection(UUID.randomUUID(),
                CarryCorrectionType.COMPLETION_REMOVED, -1, now, "Last completion removed"));
        // Undoing a completion drops COMPLETED to PAUSED and passes a null completedAt; for
        // cancelled or refunded orders, the constructor then sets it to now again.
        CarryStatus nextStatus = status == CarryStatus.COMPLETED ? CarryStatus.PAUSED : status;
        return copy(completedCarries - 1, pricePerBoss, fixedTotalPrice, receivedPayment,
                refundedPayment, nextStatus, queuePosition, assignedCarrier, startedAt, null,
                now, note, updatedCompletions, paymentLedger, updatedCorrections);
    }

    /**
     * The checks run in order, so a full refund is reported as REFUNDED even on a free order. With
     * total 1000: nothing received is UNPAID, net 600 is PARTIALLY_PAID, net 1000 is PAID and net
     * 1200 is OVERPAID. With total 0, any positive net is OVERPAID.
     */
    public static PaymentStatus calculatePaymentStatus(long totalPrice, long received, long refunded) {
        if (totalPrice < 0 || received < 0 || refunded < 0 || refunded > received) {
            throw new IllegalArgumentException("invalid payment values");
        }
        long net = received - refunded;
        if (received > 0 && net == 0) {
            return PaymentStatus.REFUNDED;
        }
        if (totalPrice == 0) {
            return net == 0 ? PaymentStatus.FREE : PaymentStatus.OVERPAID;
        }
        if (net == 0) {
            return PaymentStatus.UNPAID;
        }
        if (net < totalPrice) {
            return PaymentStatus.PARTIALLY_PAID;
        }
        if (net == totalPrice) {
            return PaymentStatus.PAID;
        }
        return PaymentStatus.OVERPAID;
    }

    /**
     * Keeps the id, customer, slayer type, tier, ordered count and createdAt. The old
     * paymentStatus passed along is recomputed by the constructor, so the result gets a status
     * that matches its new amounts.
     */
    private CarryOrder copy(
            int newCompletedCarries,
            long newPricePerBoss,
            Long newFixedTotalPrice,
            long newReceived,
            long newRefunded,
            CarryStatus newStatus,
            int newQueuePosition,
            String newAssignedCarrier,
            Long newStartedAt,
            Long newCompletedAt,
            long now,
            String newNote,
            List<CarryCompletion> newCompletions,
            List<PaymentLedgerEntry> newPaymentLedger,
            List<CarryManualCorrection> newManualCorrections) {
        return new CarryOrder(orderId, customer, slayerType, slayerTier, orderedCarries,
                newCompletedCarries, newPricePerBoss, newFixedTotalPrice, newReceived,
                newRefunded, newStatus, paymentStatus, newQueuePosition, newAssignedCarrier,
                createdAt, newStartedAt, newCompletedAt, now, newNote, newCompletions,
                newPaymentLedger, newManualCorrections);
    }

    /**
     * These are the payment statuses that let an order leave waiting for payment.
     */
    private static boolean isReadyPayment(PaymentStatus status) {
        return status == PaymentStatus.PAID
                || status == PaymentStatus.OVERPAID
                || status == PaymentStatus.FREE;
    }

    /**
     * A fixed total overrides per-boss pricing. Otherwise, for example, 3 carries at 250000 give
     * 750000, and multiplyExact throws ArithmeticException on overflow.
     */
    private static long calculateTotalPrice(
            long pricePerBoss,
            Long fixedTotalPrice,
            int orderedCarries) {
        if (pricePerBoss < 0
                || fixedTotalPrice != null && fixedTotalPrice < 0
                || orderedCarries <= 0) {
            throw new IllegalArgumentException("invalid price or amount");
        }
        return fixedTotalPrice != null
                ? fixedTotalPrice
                : Math.multiplyExact(pricePerBoss, orderedCarries);
    }

    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value.trim();
    }
}
