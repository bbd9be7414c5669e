/*
 * Tracks a companion's mood across calls from health and damage fractions, keeping the last mood
 * and a dead flag as state. Each update clamps its inputs, handles death first, then picks NORMAL,
 * WORRIED or SCARED with hysteresis based on the previous mood. It also reports one-update flags
 * for entering death, respawning and flinching. reset() restores the starting state.
 */
package no.beldetra.skylume.companion;

public final class CompanionMoodResolver {
    private CompanionMood mood = CompanionMood.NORMAL;
    private boolean dead;

    /**
     * Inputs are fractions clamped to 0..1 with non-finite values turned into 0, so a NaN health
     * is treated as death.
     */
    public Update update(double healthPercent, double damagePercent, boolean deadNow) {
        healthPercent = clamp01(healthPercent);
        damagePercent = clamp01(damagePercent);

        if (deadNow || healthPercent <= 0.0) {
            // True only on the first dead update after being alive; later dead updates return
            // false.
            boolean enteredDeath = !dead;
            dead = true;
            mood = CompanionMood.MOURNING;
            return new Update(mood, false, enteredDeath, false);
        }

        boolean respawned = dead;
        dead = false;
        // When leaving MOURNING, hysteresis starts from NORMAL, so a respawn uses the plain
        // thresholds.
        CompanionMood previous = mood == CompanionMood.MOURNING ? CompanionMood.NORMAL : mood;

        mood = resolve(previous, healthPercent);
        // The respawn update never flinches; otherwise a damage fraction of at least 0.15 does,
        // e.g. 0.20 flinches and 0.10 does not.
        boolean flinch = !respawned && damagePercent >= 0.15;
        return new Update(mood, flinch, false, respawned);
    }

    public CompanionMood mood() {
        return mood;
    }

    public boolean dead() {
        return dead;
    }

    public void reset() {
        mood = CompanionMood.NORMAL;
        dead = false;
    }

    /**
     * Thresholds depend on the previous mood: SCARED persists below 0.30, WORRIED drops to SCARED
     * only below 0.20, and both return to NORMAL at 0.40. From NORMAL, WORRIED starts at 0.35.
     * Example: health 0.37 stays WORRIED if the mood was WORRIED but stays NORMAL if it was
     * NORMAL.
     */
    private static CompanionMood resolve(CompanionMood previous, double health) {
        if (previous == CompanionMood.SCARED) {
            if (health < 0.30) return CompanionMood.SCARED;
            return health < 0.40 ? CompanionMood.WORRIED : CompanionMood.NORMAL;
        }
        if (previous == CompanionMood.WORRIED) {
            if (health < 0.20) return CompanionMood.SCARED;
            return health < 0.40 ? CompanionMood.WORRIED : CompanionMood.NORMAL;
        }
        if (health < 0.20) return CompanionMood.SCARED;
        if (health <= 0.35) return CompanionMood.WORRIED;
        return CompanionMood.NORMAL;
    }

    private static double clamp01(double value) {
        if (!Double.isFinite(value)) return 0.0;
        return Math.max(0.0, Math.min(1.0, value));
    }

    public record Update(
            CompanionMood mood,
            boolean flinch,
            boolean enteredDeath,
            boolean respawned
    ) {
    }
}
