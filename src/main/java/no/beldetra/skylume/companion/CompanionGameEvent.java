/*
 * An event the companion reacts to, carrying a type with a fixed priority, an amount and a source
 * key. A location change stores its trigger's enum name in sourceKey, and locationTrigger parses
 * it back.
 */
package no.beldetra.skylume.companion;

import java.util.Locale;

public record CompanionGameEvent(
        Type type,
        long amount,
        String sourceKey
) {

    public CompanionGameEvent {
        if (type == null) {
            throw new IllegalArgumentException("type");
        }
        sourceKey = sourceKey == null ? "" : sourceKey;
    }

    /**
     * Sets amount to 0 and sourceKey to the lower-cased type name, e.g. RARE_DROP → "rare_drop". A
     * null type throws NullPointerException here, before the compact check runs.
     */
    public CompanionGameEvent(Type type) {
        this(type, 0, type.name().toLowerCase(Locale.ROOT));
    }

    public static CompanionGameEvent locationChange(CompanionTrigger trigger) {
        if (trigger == null || trigger == CompanionTrigger.UNKNOWN) {
            throw new IllegalArgumentException("A location change needs a known trigger");
        }
        return new CompanionGameEvent(Type.LOCATION_CHANGE, 0, trigger.name());
    }

    /**
     * Matching is upper-cased, so "garden" also parses. Non-location events and unmatched names
     * yield UNKNOWN rather than throwing.
     */
    public CompanionTrigger locationTrigger() {
        if (type != Type.LOCATION_CHANGE) return CompanionTrigger.UNKNOWN;
        try {
            return CompanionTrigger.valueOf(sourceKey.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return CompanionTrigger.UNKNOWN;
        }
    }

    /**
     * Priorities run from 0 to 100, and several types share one value, such as DEATH and RESPAWN
     * at 100.
     */
    public enum Type {
        IDLE(0),
        AFK(10),
        WAKE(10),
        LOCATION_CHANGE(15),
        SPEECH_EMOTION(20),
        HEALTH_WORRIED(30),
        COINS_GAINED(40),
        HAPPY(40),
        COINS_MAJOR(60),
        RARE_DROP(60),
        PROGRESSION(60),
        MAJOR_SUCCESS(60),
        FLINCH(70),
        HEALTH_SCARED(80),
        HEALTH_NORMAL(80),
        DEATH(100),
        RESPAWN(100);

        private final int priority;

        Type(int priority) {
            this.priority = priority;
        }

        public int priority() {
            return priority;
        }
    }
}
