package no.beldetra.skylume.carry;

import java.util.Objects;

/**
 * One observation of the world, the sidebar or chat. Health and distance are null when unknown.
 */
public record CarryDetectionSignal(
        CarryDetectionSignalType type,
        long observedAt,
        String bossFingerprint,
        SlayerType slayerType,
        SlayerTier slayerTier,
        String ownerNormalizedName,
        Double bossHealth,
        Double customerDistance,
        String message) {
    /**
     * The type is required. A missing fingerprint, owner or message becomes "" and a missing type
     * or tier becomes UNKNOWN, which the detector reads as "not observed".
     */
    public CarryDetectionSignal {
        // A null type fails at once with NullPointerException("type"); every other field is
        // optional.
        Objects.requireNonNull(type, "type");
        bossFingerprint = bossFingerprint == null ? "" : bossFingerprint.trim();
        slayerType = Objects.requireNonNullElse(slayerType, SlayerType.UNKNOWN);
        slayerTier = Objects.requireNonNullElse(slayerTier, SlayerTier.UNKNOWN);
        // The owner is trimmed but not lower-cased here.
        ownerNormalizedName = ownerNormalizedName == null ? "" : ownerNormalizedName.trim();
        // The message keeps its spacing, unlike the trimmed fingerprint and owner. Health and
        // distance stay null when unknown.
        message = message == null ? "" : message;
    }
}
