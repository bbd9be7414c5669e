package no.beldetra.skylume.carry;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Searching, totalling and retention over carry history entries.
 */
public final class CarryHistoryIndex {
    private static final long DAY_MILLIS = 86_400_000L;

    private CarryHistoryIndex() {
    }

    /**
     * Keeps entries whose customer name contains the search text (ignoring case), of the chosen
     * slayer, ended within [from, to] and matching the payment filter, then sorts them. Ties fall
     * back to the newest first, then the order id, so the order is stable.
     */
    public static List<CarryHistoryEntry> query(List<CarryHistoryEntry> entries, CarryHistoryQuery query) {
        // The query already trimmed the search, so a search of only spaces is empty and matches
        // every name.
        String search = query.search().toLowerCase(Locale.ROOT);
        Comparator<CarryHistoryEntry> newest = Comparator.comparingLong(CarryHistoryEntry::endedAt).reversed();
        Comparator<CarryHistoryEntry> order = switch (query.sort()) {
            case NEWEST -> newest;
            case OLDEST -> Comparator.comparingLong(CarryHistoryEntry::endedAt);
            // Names are compared lower-cased in the root locale, so "alex" and "Alex" sort
            // together.
            case CUSTOMER -> Comparator.comparing((CarryHistoryEntry entry) -> entry.customerName().toLowerCase(Locale.ROOT));
            // Reversed so the largest net income comes first; REVENUE and COMPLETIONS both sort
            // largest first.
            case REVENUE -> Comparator.comparingLong(CarryHistoryEntry::netIncome).reversed();
            case COMPLETIONS -> Comparator.comparingInt(CarryHistoryEntry::completedCarries).reversed();
        };
        return entries.stream()
                .filter(entry -> search.isEmpty() || entry.customerName().toLowerCase(Locale.ROOT).contains(search))
                .filter(entry -> query.slayerOrNull() == null || entry.slayerType() == query.slayerOrNull())
                .filter(entry -> query.from() == null || entry.endedAt() >= query.from())
                .filter(entry -> query.to() == null || entry.endedAt() <= query.to())
                .filter(entry -> switch (query.payment()) {
                    case ALL -> true;
                    case PAID -> entry.outstandingPayment() == 0L;
                    case UNPAID -> entry.outstandingPayment() > 0L;
                })
                .sorted(order.thenComparing(newest).thenComparing(entry -> entry.orderId().toString()))
                .toList();
    }

    /**
     * Counts the orders and adds up carries, net income, refunds and outstanding coins. addExact
     * throws ArithmeticException on overflow.
     */
    public static CarryHistorySummary summarize(List<CarryHistoryEntry> entries) {
        int carries = 0;
        long income = 0L;
        long refunded = 0L;
        long outstanding = 0L;
        for (CarryHistoryEntry entry : entries) {
            // The carry total is an int, so it overflows past Integer.MAX_VALUE even though the
            // coin totals are long.
            carries = Math.addExact(carries, entry.completedCarries());
            income = Math.addExact(income, entry.netIncome());
            refunded = Math.addExact(refunded, entry.refundedPayment());
            outstanding = Math.addExact(outstanding, entry.outstandingPayment());
        }
        return new CarryHistorySummary(entries.size(), carries, income, refunded, outstanding);
    }

    /**
     * Zero or fewer days keeps everything. Otherwise entries that ended before now minus the given
     * days are dropped, so with 30 days an entry from 31 days ago goes. The kept entries stay in
     * their order, so an unchanged list comes back equal.
     */
    public static List<CarryHistoryEntry> retain(List<CarryHistoryEntry> entries, int days, long now) {
        if (days <= 0) {
            return List.copyOf(entries);
        }
        // days is widened to long before the multiply, so large day counts do not wrap. E.g. 30
        // days gives a cutoff 2,592,000,000 ms before now.
        long cutoff = now - days * DAY_MILLIS;
        // An entry ending exactly at the cutoff is kept.
        return entries.stream().filter(entry -> entry.endedAt() >= cutoff).toList();
    }
}
