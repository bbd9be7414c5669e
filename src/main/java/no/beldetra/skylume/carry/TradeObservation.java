/*
 * Holds one completed trade as an immutable record, and the constructor fills gaps and checks
 * values. A missing id becomes a random UUID, and null strings become empty or are trimmed. Null
 * item lists become empty unmodifiable copies. Negative coin counts or timestamps throw
 * IllegalArgumentException.
 */
package no.beldetra.skylume.carry;

import java.util.List;
import java.util.UUID;

public record TradeObservation(
        UUID tradeId,
        String counterparty,
        String normalizedCounterparty,
        long receivedCoins,
        long sentCoins,
        List<TradeItemSummary> receivedItems,
        List<TradeItemSummary> sentItems,
        long completedAt,
        String fingerprint) {
    public TradeObservation {
        tradeId = tradeId == null ? UUID.randomUUID() : tradeId;
        counterparty = counterparty == null ? "" : counterparty.trim();
        // A blank normalized name falls back to the trimmed counterparty, and either value then
        // passes through CarryCustomer.normalize.
        normalizedCounterparty = CarryCustomer.normalize(
                normalizedCounterparty == null || normalizedCounterparty.isBlank()
                        ? counterparty
                        : normalizedCounterparty);
        if (receivedCoins < 0L || sentCoins < 0L) {
            throw new IllegalArgumentException("coins cannot be negative");
        }
        receivedItems = List.copyOf(receivedItems == null ? List.of() : receivedItems);
        sentItems = List.copyOf(sentItems == null ? List.of() : sentItems);
        if (completedAt < 0L) {
            throw new IllegalArgumentException("completedAt cannot be negative");
        }
        fingerprint = fingerprint == null ? "" : fingerprint.trim();
    }

    public boolean containsItems() {
        return !receivedItems.isEmpty() || !sentItems.isEmpty();
    }
}
