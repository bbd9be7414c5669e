/*
 * Builds a four-carry order at 1,000 per boss with 500 already paid and two completions. It checks
 * what the history entry says is still owed when the order ends cancelled and when it ends
 * completed.
 */
package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** What a finished order still owes when it enters the carry history. */
class CarryHistoryEntryTest {
    @Test
    void cancelledOrderOwesOnlyForCarriesDone() {
        CarryOrder order = CarryOrder.create(UUID.randomUUID(), CarryCustomer.create("Alex", 0L), SlayerType.SVEN,
                SlayerTier.III, 4, 1_000L, null, 0, "", 0L).withPayment(500L, 0L, 1L);
        for (int index = 0; index < 2; index++) {
            order = order.addCompletion(new CarryCompletion(order.orderId(), "Alex", SlayerType.SVEN, SlayerTier.III,
                    10L + index, DetectionConfidence.LIKELY, List.of()), 10L + index);
        }
        CarrySession session = CarrySession.empty(0L);
        // Cancelled: only the two carries done count, 2 × 1,000 − 500 = 1,500.
        assertEquals(1_500L, CarryHistoryEntry.from(session, order.withStatus(CarryStatus.CANCELLED, 20L))
                .outstandingPayment());
        // Completed: all four ordered carries count, 4 × 1,000 − 500 = 3,500.
        assertEquals(3_500L, CarryHistoryEntry.from(session, order.withStatus(CarryStatus.COMPLETED, 20L)).outstandingPayment());
    }
}
