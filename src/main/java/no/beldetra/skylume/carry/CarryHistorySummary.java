package no.beldetra.skylume.carry;

/**
 * Totals over a list of history entries.
 */
public record CarryHistorySummary(int orders, int completedCarries, long netIncome, long refunded, long outstanding) {
}
