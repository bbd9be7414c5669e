package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Searching, sorting, totalling and retention of the carry history. */
class CarryHistoryIndexTest {
    private static final long DAY = 86_400_000L;
    private static final CarryHistoryEntry ALEX = entry("Alex", SlayerType.VOIDGLOOM, DAY, 5_000_000L, 0L, 5);
    private static final CarryHistoryEntry BOB = entry("Bob", SlayerType.REVENANT, 10 * DAY, 1_000_000L, 2_000_000L, 8);
    private static final CarryHistoryEntry ALINA = entry("alina", SlayerType.VOIDGLOOM, 20 * DAY, 3_000_000L, 0L, 3);
    private static final List<CarryHistoryEntry> ALL = List.of(ALEX, BOB, ALINA);

    private static CarryHistoryEntry entry(String name, SlayerType type, long endedAt, long net, long outstanding,
                                           int completed) {
        return new CarryHistoryEntry(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), null, name, type,
                SlayerTier.I, completed, 10, net + outstanding, net, 0L, net, outstanding, null, null, endedAt, 0L,
                null, null);
    }

    private static List<String> names(String search, SlayerType slayer, Long from, CarryHistoryPaymentFilter payment,
                                      CarryHistorySort sort) {
        return CarryHistoryIndex.query(ALL, new CarryHistoryQuery(search, slayer, from, null, payment, sort))
                .stream().map(CarryHistoryEntry::customerName).toList();
    }

    @Test
    void filtersAndSorts() {
        assertEquals(List.of("alina", "Alex"), names(" AL", null, null, null, null));
        assertEquals(List.of("Bob"), names("", null, null, CarryHistoryPaymentFilter.UNPAID, null));
        assertEquals(List.of(), names("", SlayerType.VOIDGLOOM, null, CarryHistoryPaymentFilter.UNPAID, null));
        assertEquals(List.of("Alex", "alina"), names("", SlayerType.VOIDGLOOM, null, CarryHistoryPaymentFilter.PAID,
                CarryHistorySort.OLDEST));
        assertEquals(List.of("alina", "Bob"), names("", null, 5 * DAY, null, null));
        assertEquals(List.of("Alex", "alina", "Bob"), names("", null, null, null, CarryHistorySort.CUSTOMER));
        assertEquals(List.of("Alex", "alina", "Bob"), names("", null, null, null, CarryHistorySort.REVENUE));
        assertEquals(List.of("Bob", "Alex", "alina"), names("", null, null, null, CarryHistorySort.COMPLETIONS));
        assertEquals(new CarryHistorySummary(3, 16, 9_000_000L, 0L, 2_000_000L), CarryHistoryIndex.summarize(ALL));
    }

    @Test
    void retentionDropsOnlyOlderEntries() {
        assertEquals(ALL, CarryHistoryIndex.retain(ALL, 0, 400 * DAY));
        assertEquals(ALL, CarryHistoryIndex.retain(ALL, 30, 21 * DAY));
        assertEquals(List.of(BOB, ALINA), CarryHistoryIndex.retain(ALL, 15, 21 * DAY));
    }

    @Test
    void cancelledOrderOwesOnlyForCarriesDone() {
        CarryOrder order = CarryOrder.create(UUID.randomUUID(), CarryCustomer.create("Alex", 0L), SlayerType.SVEN,
                SlayerTier.III, 4, 1_000L, null, 0, "", 0L).withPayment(500L, 0L, 1L);
        for (int index = 0; index < 2; index++) {
            order = order.addCompletion(new CarryCompletion(order.orderId(), "Alex", SlayerType.SVEN, SlayerTier.III,
                    10L + index, DetectionConfidence.LIKELY, List.of()), 10L + index);
        }
        CarrySession session = CarrySession.empty(0L);
        assertEquals(1_500L, CarryHistoryEntry.from(session, order.withStatus(CarryStatus.CANCELLED, 20L))
                .outstandingPayment());
        CarryHistoryEntry finished = CarryHistoryEntry.from(session, order.withStatus(CarryStatus.COMPLETED, 20L));
        assertEquals(3_500L, finished.outstandingPayment());
        assertEquals(List.of(DetectionConfidence.LIKELY, DetectionConfidence.LIKELY), finished.detectionConfidences());
        assertEquals(20L, finished.endedAt());
    }
}
