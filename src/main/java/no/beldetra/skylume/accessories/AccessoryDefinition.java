package no.beldetra.skylume.accessories;

import java.util.Locale;

/**
 * One accessory from the catalogue: SkyBlock id, display name, rarity, the family (upgrade line)
 * it belongs to and its tier inside that family (higher is better), whether a Recombobulator can
 * be applied, and whether it counts toward normal Magical Power.
 */
public record AccessoryDefinition(String id, String name, AccessoryRarity rarity, String family, int tier,
                                  boolean recombobulatable, boolean validForNormalMagicalPower) {
    public AccessoryDefinition {
        // Normalised here so catalogue lookups and owned ids compare equal.
        id = normalizeId(id);
        // A blank name shows the id instead; a blank family puts the item in a family of its own,
        // keyed by its id.
        name = name == null || name.isBlank() ? id : name;
        // Null rarity becomes UNKNOWN.
        rarity = rarity == null ? AccessoryRarity.UNKNOWN : rarity;
        family = family == null || family.isBlank() ? id : family;
    }

    /** Trims and upper-cases an item id in the root locale; null becomes "". */
    public static String normalizeId(String id) {
        return id == null ? "" : id.strip().toUpperCase(Locale.ROOT);
    }

    /** The Magical Power of the item's rarity, one rarity higher when recombobulated. */
    public int magicalPower(boolean recombobulated) {
        return (recombobulated ? rarity.recombobulated() : rarity).magicalPower();
    }
}
