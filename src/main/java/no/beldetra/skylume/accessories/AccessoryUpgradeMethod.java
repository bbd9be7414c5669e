/*
 * Labels how a path acquires its target; UNKNOWN replaces null.
 */
package no.beldetra.skylume.accessories;

public enum AccessoryUpgradeMethod {
    UPGRADE_FROM_OWNED,
    CRAFT_THROUGH_INTERMEDIATE,
    BUY_DIRECTLY,
    BUY_AFTER_SELLING_OWNED,
    RECOMBOBULATE,
    UNKNOWN
}
