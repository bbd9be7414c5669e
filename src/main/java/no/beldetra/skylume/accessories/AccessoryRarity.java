/*
 * Maps each accessory rarity to a fixed magical power value, steps a rarity up one tier for
 * recombobulation, and turns free-form rarity text into a constant, falling back to UNKNOWN for
 * blank or unrecognised input.
 */
package no.beldetra.skylume.accessories;

import java.util.Locale;

/** Accessory rarities, including the special variants, with their MP values. */
public enum AccessoryRarity {
    COMMON(3),
    UNCOMMON(5),
    RARE(8),
    EPIC(12),
    LEGENDARY(16),
    MYTHIC(22),
    DIVINE(30),
    SPECIAL(3),
    VERY_SPECIAL(5),
    UNKNOWN(0);

    private final int magicalPower;

    AccessoryRarity(int magicalPower) {
        this.magicalPower = magicalPower;
    }

    public int magicalPower() { return magicalPower; }

    /** Recombobulated rarity (one step up); divine/mythic unchanged, unknown unchanged. */
    public AccessoryRarity recombobulated() {
        return switch (this) {
            case COMMON -> UNCOMMON;
            case UNCOMMON -> RARE;
            case RARE -> EPIC;
            case EPIC -> LEGENDARY;
            case LEGENDARY -> MYTHIC;
            case SPECIAL -> VERY_SPECIAL;
            default -> this;
        };
    }

    public static AccessoryRarity parse(String value) {
        if (value == null || value.isBlank()) return UNKNOWN;
        try {
            // Trimming, upper-casing in the root locale and turning spaces into underscores lets
            // input such as " very special " match VERY_SPECIAL; any other mismatch throws and
            // ends as UNKNOWN.
            return AccessoryRarity.valueOf(value.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException exception) {
            return UNKNOWN;
        }
    }
}
