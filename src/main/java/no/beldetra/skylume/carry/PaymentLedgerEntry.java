/*
 * Records one change to an order's payment ledger as received and refunded deltas. A missing id or
 * type gets a default, and the notes are trimmed.
 */
package no.beldetra.skylume.carry;

import java.util.Objects;
import java.util.UUID;

public record PaymentLedgerEntry(UUID entryId, PaymentLedgerType type, long receivedDelta, long refundedDelta,
        long occurredAt, String note, String tradeFingerprint) {
    public PaymentLedgerEntry {
        // A null id gets a fresh random UUID, so two entries built from identical null-id input
        // differ.
        entryId = entryId == null ? UUID.randomUUID() : entryId;
        type = Objects.requireNonNullElse(type, PaymentLedgerType.ORDER_EDIT);
        if (occurredAt < 0) {
            throw new IllegalArgumentException("occurredAt cannot be negative");
        }
        note = note == null ? "" : note.trim();
        tradeFingerprint = tradeFingerprint == null ? "" : tradeFingerprint.trim();
    }
}
