/*
 * Records the chosen acquisition route for one target: a normalized id, gross and net cost clamped
 * at zero, the item chain, missing materials and price provenance, with nulls replaced by UNKNOWN
 * or empty collections.
 */
package no.beldetra.skylume.accessories;

import java.util.List;
import java.util.Map;

/** Cheapest currently known acquisition method for one accessory target. */
public record AccessoryUpgradePath(String targetId, long totalCost, long netCost,
                                   AccessoryUpgradeMethod method, List<String> itemPath,
                                   Map<String, Integer> missingMaterials,
                                   AccessoryPriceQuote.Source source, long priceUpdatedAt,
                                   boolean priceKnown, boolean uncertain) {
    public AccessoryUpgradePath {
        targetId = AccessoryDefinition.normalizeId(targetId);
        totalCost = Math.max(0L, totalCost);
        netCost = Math.max(0L, netCost);
        method = method == null ? AccessoryUpgradeMethod.UNKNOWN : method;
        // The copies are immutable, and List.copyOf and Map.copyOf throw on null elements, keys or
        // values.
        itemPath = List.copyOf(itemPath == null ? List.of() : itemPath);
        missingMaterials = Map.copyOf(missingMaterials == null ? Map.of() : missingMaterials);
        source = source == null ? AccessoryPriceQuote.Source.UNKNOWN : source;
    }

    /**
     * Zero costs, a path holding only the target, priceKnown false and uncertain true.
     */
    public static AccessoryUpgradePath unknown(String targetId) {
        return new AccessoryUpgradePath(targetId, 0, 0, AccessoryUpgradeMethod.UNKNOWN, List.of(targetId),
                Map.of(), AccessoryPriceQuote.Source.UNKNOWN, 0, false, true);
    }
}
