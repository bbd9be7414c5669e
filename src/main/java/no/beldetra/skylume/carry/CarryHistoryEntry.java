package no.beldetra.skylume.carry;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A finished (completed, cancelled or refunded) order as kept in the local carry history.
 */
public record CarryHistoryEntry(
        UUID orderId,
        UUID sessionId,
        String customerName,
        SlayerType slayerType,
        SlayerTier slayerTier,
        int completedCarries,
        int orderedCarries,
        long agreedTotalPrice,
        long receivedPayment,
        long refundedPayment,
        long netIncome,
        long outstandingPayment,
        PaymentStatus paymentStatus,
        String note,
        long endedAt,
        long averageMillisPerBoss,
        List<CarryManualCorrection> manualCorrections,
        List<DetectionConfidence> detectionConfidences) {
    /**
     * Missing values from an older file become defaults: a fresh id, an empty name and note,
     * UNKNOWN slayer and tier, UNPAID and empty lists.
     */
    public CarryHistoryEntry {
        // A missing id becomes a new random UUID on every load, so such an entry has no stable
        // identity across reads.
        orderId = orderId == null ? UUID.randomUUID() : orderId;
        customerName = customerName == null ? "" : customerName;
        slayerType = Objects.requireNonNullElse(slayerType, SlayerType.UNKNOWN);
        slayerTier = Objects.requireNonNullElse(slayerTier, SlayerTier.UNKNOWN);
        paymentStatus = Objects.requireNonNullElse(paymentStatus, PaymentStatus.UNPAID);
        note = note == null ? "" : note;
        manualCorrections = List.copyOf(manualCorrections == null ? List.of() : manualCorrections);
        detectionConfidences = List.copyOf(detectionConfidences == null ? List.of() : detectionConfidences);
    }

    /**
     * The end time is the order's completion time, or its last update. A COMPLETED order still owes
     * what is outstanding on its total; a cancelled or refunded one owes only for the carries done
     * (see CarryAccounting.summarize) minus what was kept. The average per boss runs from the start
     * (or the first completion when the order was never started) to the last completion; 0 means
     * unknown.
     */
    public static CarryHistoryEntry from(CarrySession session, CarryOrder order) {
        CarryPaymentSummary payment = CarryAccounting.summarize(order);
        // E.g. a cancelled order that earned 3,000,000 for its carries and kept 1,000,000 owes
        // 2,000,000. Overpayment clamps to 0, never negative.
        long outstanding = order.status() == CarryStatus.COMPLETED
                ? payment.outstandingPayment()
                : Math.max(0L, payment.earnedForCompletedCarries() - payment.netReceivedPayment());
        return new CarryHistoryEntry(order.orderId(), session.sessionId(), order.customer().playerName(),
                order.slayerType(), order.slayerTier(), order.completedCarries(), order.orderedCarries(),
                payment.agreedTotalPrice(), order.receivedPayment(), order.refundedPayment(),
                order.netReceivedPayment(), outstanding, order.paymentStatus(), order.note(),
                order.completedAt() == null ? order.updatedAt() : order.completedAt(),
                averageMillisPerBoss(order), order.manualCorrections(),
                order.completions().stream().map(CarryCompletion::confidence).toList());
    }

    private static long averageMillisPerBoss(CarryOrder order) {
        List<CarryCompletion> completions = order.completions();
        if (completions.isEmpty()) {
            return 0L;
        }
        // Completions are taken to be in time order: the last one ends the clock and the first one
        // may start it.
        long last = completions.getLast().completedAt();
        // E.g. started at 0 with completions at 60,000, 120,000 and 180,000 gives 180,000 / 3 =
        // 60,000 ms per boss. A start at or after the last completion falls through to the
        // first-completion rule.
        if (order.startedAt() != null && last > order.startedAt()) {
            return (last - order.startedAt()) / completions.size();
        }
        // Without a start time the first completion starts the clock, so it needs a second one.
        long first = completions.getFirst().completedAt();
        // E.g. completions at 60,000, 120,000 and 180,000 give (180,000 − 60,000) / 2 = 60,000. A
        // single completion, or times that do not increase, give 0.
        return completions.size() < 2 || last <= first ? 0L : (last - first) / (completions.size() - 1);
    }
}
