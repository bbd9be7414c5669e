package no.beldetra.skylume.carry;

import java.util.List;
import java.util.UUID;

/**
 * The detector's verdict on one boss for one order: how sure it is, the evidence it saw and the
 * progress the order would move to if the completion is recorded.
 */
public record CarryDetectionDecision(
        UUID decisionId,
        UUID orderId,
        String customerName,
        SlayerType slayerType,
        SlayerTier slayerTier,
        String bossFingerprint,
        DetectionConfidence confidence,
        List<DetectionEvidence> evidence,
        String reason,
        int previousProgress,
        int proposedProgress,
        long createdAt) {
    /**
     * The fingerprint and reason are never null, and the evidence is an unmodifiable copy.
     */
    public CarryDetectionDecision {
        // Null becomes "" so callers can compare fingerprints with equals without a null check.
        bossFingerprint = bossFingerprint == null ? "" : bossFingerprint;
        // List.copyOf throws NullPointerException on a null element, so the evidence must not
        // contain nulls.
        evidence = List.copyOf(evidence == null ? List.of() : evidence);
        reason = reason == null ? "" : reason;
    }
}
