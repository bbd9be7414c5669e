/*
 * Exercises the session service with a hand-advanced clock. Orders are created and completed
 * through the service, then read back from its snapshot. The tests cover pricing a fixed-total
 * order per carry, stopping completions at the ordered count, undo across two orders, and keeping
 * the completion time when an order is edited.
 */
package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.state.ClientThreadExecutor;

/** Accounting and manual progress rules of the session service. */
class CarrySessionServiceTest {
    private final AtomicLong clock = new AtomicLong(1_000L);
    private final CarrySessionService service = new CarrySessionService(ClientThreadExecutor.direct(), clock::get);

    private CarryOrder order(UUID id) {
        return service.snapshot().order(id).orElseThrow();
    }

    /**
     * Advances the clock 1 s first, so each manual completion has its own timestamp. It then
     * records CONFIRMED manual evidence labelled "+1".
     */
    private void manualPlusOne(UUID id) {
        clock.addAndGet(1_000L);
        service.completeOrder(id, new DetectionEvidence("MANUAL", "+1", clock.get(), DetectionConfidence.CONFIRMED));
    }

    @Test
    void summaryShareOfFixedTotalForCompletedCarries() {
        // Three carries with a fixed total of 10 and a per-boss price of 0.
        UUID id = service.createOrder(CarryCustomer.create("Alex", 0L), SlayerType.SVEN, SlayerTier.II, 3,
                0L, 10L, "");
        service.recordPayment(id, 4L);
        manualPlusOne(id);
        manualPlusOne(id);
        CarryPaymentSummary summary = CarryAccounting.summarize(order(id));
        // 10 / 3 by integer division gives 3 per carry, and two completions earn 2 × 3 = 6.
        assertEquals(3L, summary.pricePerCompletedCarry());
        assertEquals(6L, summary.earnedForCompletedCarries());
        // The amount outstanding is the total minus the payment, 10 − 4 = 6, not the 6 earned
        // minus the payment.
        assertEquals(6L, summary.outstandingPayment());
        assertEquals(PaymentStatus.PARTIALLY_PAID, summary.paymentStatus());
    }

    @Test
    void completionStopsAtTheOrderedCountAndUndoReopensTheLatestOrder() {
        UUID first = service.createOrder(CarryCustomer.create("Alex", 0L), SlayerType.VOIDGLOOM, SlayerTier.IV, 2,
                0L, null, "");
        UUID second = service.createOrder(CarryCustomer.create("Bob", 0L), SlayerType.REVENANT, SlayerTier.V, 2,
                0L, null, "");
        service.activateOrder(first);
        // The second +1 reaches the ordered count of 2 and marks the order COMPLETED.
        manualPlusOne(first);
        manualPlusOne(first);
        assertEquals(CarryStatus.COMPLETED, order(first).status());
        assertEquals(2, order(first).completedCarries());
        // The second order was never activated, yet it still takes this completion.
        manualPlusOne(second);
        // Undo acts on the latest completion, the one on the second order, and leaves the first
        // order untouched.
        service.undoLastCompletion();
        assertEquals(0, order(second).completedCarries());
        service.undoLastCompletion();
        assertEquals(1, order(first).completedCarries());
        // Removing a carry from the completed order reopens it as PAUSED, not as active.
        assertEquals(CarryStatus.PAUSED, order(first).status());
        // Three corrections: the two manual +1s and the undo.
        assertEquals(3, order(first).manualCorrections().size());
    }

    @Test
    void editingACompletedOrderKeepsItsCompletionTime() {
        UUID id = service.createOrder(CarryCustomer.create("Alex", 0L), SlayerType.SVEN, SlayerTier.II, 1,
                0L, null, "");
        manualPlusOne(id);
        Long completedAt = order(id).completedAt();
        // The edit happens 60 s after completion; only the note changes.
        clock.addAndGet(60_000L);
        CarryOrder done = order(id);
        service.editOrder(id, done.customer(), done.slayerType(), done.slayerTier(), 1, 0L, null, 0L, "Paid in trade", null);
        // The edit keeps the original completion time rather than stamping the new clock time.
        assertEquals(completedAt, order(id).completedAt());
    }
}
