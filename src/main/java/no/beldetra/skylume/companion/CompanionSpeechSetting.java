/*
 * Each talking mode carries three factors: a chance of speaking per opportunity, a cooldown
 * multiplier and an event multiplier. OFF has zero chance and a zero event factor, while FREQUENT
 * shortens cooldowns with 0.7.
 */
package no.beldetra.skylume.companion;

/** User-facing talking frequency modes. */
public enum CompanionSpeechSetting {
    OFF(0, 1.0, 0.0),
    RARE(0.14, 1.45, 0.35),
    NORMAL(0.25, 1.0, 0.65),
    FREQUENT(0.42, 0.7, 1.0);

    private final double opportunityChance;
    private final double cooldownMultiplier;
    private final double eventMultiplier;

    CompanionSpeechSetting(double opportunityChance, double cooldownMultiplier, double eventMultiplier) {
        this.opportunityChance = opportunityChance;
        this.cooldownMultiplier = cooldownMultiplier;
        this.eventMultiplier = eventMultiplier;
    }

    public double opportunityChance() { return opportunityChance; }
    public double cooldownMultiplier() { return cooldownMultiplier; }
    public double eventMultiplier() { return eventMultiplier; }

    /**
     * Null or unknown names fall back to RARE instead of throwing. Because valueOf is
     * case-sensitive, a lowercase name also falls back.
     */
    public static CompanionSpeechSetting fromConfig(String value) {
        if (value == null) return RARE;
        try { return valueOf(value); } catch (IllegalArgumentException ignored) { return RARE; }
    }
}
