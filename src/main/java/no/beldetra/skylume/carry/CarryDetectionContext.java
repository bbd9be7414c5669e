package no.beldetra.skylume.carry;

import java.util.UUID;

/**
 * What the detector expects: the active order's customer, its slayer and tier, and its progress.
 */
public record CarryDetectionContext(
        UUID orderId,
        String customerName,
        String customerNormalizedName,
        SlayerType expectedSlayerType,
        SlayerTier expectedSlayerTier,
        int completedCarries,
        int orderedCarries) {
}
