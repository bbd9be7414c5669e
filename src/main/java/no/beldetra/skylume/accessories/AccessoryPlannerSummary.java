package no.beldetra.skylume.accessories;

/**
 * Totals shown above the planner grid: current Magical Power, owned and missing families, the
 * name of the cheapest priced upgrade per MP, the summed cost of the five cheapest, and whether
 * some Accessory Bag pages have not been scanned.
 */
public record AccessoryPlannerSummary(int currentMagicalPower, int ownedFamilies, int missingFamilies,
                                      String cheapestNextUpgrade, long nextFiveCost, boolean partialOwnershipData) {
    /**
     * Zero totals, "Unknown" as the upgrade name, and partialOwnershipData false.
     */
    public static final AccessoryPlannerSummary EMPTY = new AccessoryPlannerSummary(0, 0, 0, "Unknown", 0L, false);
}
