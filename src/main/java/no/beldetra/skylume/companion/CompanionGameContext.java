/*
 * An immutable snapshot of game state that the companion reads to decide whether ordinary speech
 * should stay quiet. The compact constructor normalises input, so readers never see null strings,
 * a null trigger or percentages outside 0 to 1.
 */
package no.beldetra.skylume.companion;

public record CompanionGameContext(
        boolean inSkyBlock,
        boolean inCombat,
        double healthPercent,
        double recentDamagePercent,
        String currentIsland,
        String currentZone,
        CompanionTrigger locationTrigger,
        boolean screenOpen,
        boolean highPriorityAlertVisible
) {

    /**
     * Non-finite percentages become 0.0 and the rest are clamped, e.g. 1.4 → 1.0 and −0.2 → 0.0. A
     * NaN health thus reads as 0 and suppresses speech.
     */
    public CompanionGameContext {
        healthPercent = clamp01(healthPercent);
        recentDamagePercent = clamp01(recentDamagePercent);
        currentIsland = currentIsland == null ? "" : currentIsland.strip();
        currentZone = currentZone == null ? "" : currentZone.strip();
        locationTrigger = locationTrigger == null ? CompanionTrigger.UNKNOWN : locationTrigger;
    }

    /**
     * This is the fallback when no state is known. inSkyBlock is false, so suppressOrdinarySpeech
     * returns true.
     */
    public static CompanionGameContext unavailable() {
        return new CompanionGameContext(
                false,
                false,
                1.0,
                0.0,
                "",
                "",
                CompanionTrigger.UNKNOWN,
                false,
                false
        );
    }

    /**
     * For example, with every flag calm, health 0.30 returns true and exactly 0.35 returns false.
     */
    public boolean suppressOrdinarySpeech() {
        return !inSkyBlock || inCombat || screenOpen || highPriorityAlertVisible || healthPercent < 0.35;
    }

    private static double clamp01(double value) {
        if (!Double.isFinite(value)) return 0.0;
        return Math.max(0.0, Math.min(1.0, value));
    }
}
