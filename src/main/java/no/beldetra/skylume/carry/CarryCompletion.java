package no.beldetra.skylume.carry;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * One finished boss of an order, with the confidence and evidence it was recorded on.
 */
public record CarryCompletion(
        UUID orderId,
        String customerName,
        SlayerType slayerType,
        SlayerTier slayerTier,
        long completedAt,
        DetectionConfidence confidence,
        List<DetectionEvidence> evidence) {
    /**
     * Missing values become defaults (empty name, UNKNOWN type, tier and confidence, no evidence);
     * only a negative timestamp is rejected. The evidence list is an unmodifiable copy.
     */
    public CarryCompletion {
        customerName = customerName == null ? "" : customerName;
        slayerType = Objects.requireNonNullElse(slayerType, SlayerType.UNKNOWN);
        slayerTier = Objects.requireNonNullElse(slayerTier, SlayerTier.UNKNOWN);
        // Zero is accepted; the check runs after the name, type and tier defaults are applied.
        if (completedAt < 0L) {
            throw new IllegalArgumentException("completedAt cannot be negative");
        }
        confidence = Objects.requireNonNullElse(confidence, DetectionConfidence.UNKNOWN);
        // List.copyOf also rejects null elements with a NullPointerException.
        evidence = List.copyOf(evidence == null ? List.of() : evidence);
    }
}
