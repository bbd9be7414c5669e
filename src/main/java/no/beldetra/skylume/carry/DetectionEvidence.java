/*
 * Holds one piece of detection evidence, and its constructor replaces missing values with
 * defaults. Texts are trimmed and negative timestamps are rejected.
 */
package no.beldetra.skylume.carry;

import java.util.Objects;

public record DetectionEvidence(
        DetectionEvidenceType type,
        String source,
        String message,
        String bossFingerprint,
        long observedAt,
        DetectionConfidence confidence) {
    public DetectionEvidence {
        type = Objects.requireNonNullElse(type, DetectionEvidenceType.UNKNOWN);
        // A null or blank source becomes "UNKNOWN"; any other source is trimmed.
        source = source == null || source.isBlank() ? "UNKNOWN" : source.trim();
        // The message keeps its whitespace, unlike the source and the fingerprint.
        message = message == null ? "" : message;
        bossFingerprint = bossFingerprint == null ? "" : bossFingerprint.trim();
        if (observedAt < 0) {
            throw new IllegalArgumentException("observedAt cannot be negative");
        }
        confidence = Objects.requireNonNullElse(confidence, DetectionConfidence.UNKNOWN);
    }

    /**
     * For evidence without a type or boss fingerprint, these get UNKNOWN and an empty string.
     */
    public DetectionEvidence(String source, String message, long observedAt, DetectionConfidence confidence) {
        this(DetectionEvidenceType.UNKNOWN, source, message, "", observedAt, confidence);
    }
}
