/*
 * Rarity tiers for quotes, each with a multiplier that falls from 1.0 for COMMON to 0.01 for
 * MYTHIC.
 */
package no.beldetra.skylume.companion;

public enum CompanionQuoteRarity {
    COMMON(1.0), UNCOMMON(0.55), RARE(0.22), EPIC(0.08), MYTHIC(0.01);

    private final double multiplier;

    CompanionQuoteRarity(double multiplier) { this.multiplier = multiplier; }
    public double multiplier() { return multiplier; }
}
