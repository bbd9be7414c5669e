package no.beldetra.skylume.accessories;

/** The planner's views of its recommendations. */
public enum AccessoryPlannerTab {
    /**
     * values() and ordinal() follow this declaration order.
     */
    RECOMMENDED,
    ALL,
    MISSING,
    UPGRADES,
    RECOMBOBULATE
}
