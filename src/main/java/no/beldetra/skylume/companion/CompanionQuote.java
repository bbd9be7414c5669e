/*
 * An immutable quote record validated in its compact constructor. The id, text and both lore
 * fields must be non-blank and are stored stripped, the enum fields must be non-null, weight must
 * be positive and the cooldown must be non-negative.
 */
package no.beldetra.skylume.companion;

import java.util.Objects;

/** A quote and its lore provenance. */
public record CompanionQuote(
        String id,
        String text,
        CompanionQuoteCategory category,
        CompanionTrigger trigger,
        int weight,
        CompanionQuoteRarity rarity,
        long minimumCooldownMillis,
        boolean oncePerSession,
        String loreSource,
        String loreSubject,
        CompanionState emotion
) {
    public CompanionQuote {
        id = requireText(id, "id");
        text = requireText(text, "text");
        category = Objects.requireNonNull(category, "category");
        trigger = Objects.requireNonNull(trigger, "trigger");
        if (weight <= 0) throw new IllegalArgumentException("weight must be positive");
        rarity = Objects.requireNonNull(rarity, "rarity");
        if (minimumCooldownMillis < 0) throw new IllegalArgumentException("minimumCooldownMillis");
        loreSource = requireText(loreSource, "loreSource");
        loreSubject = requireText(loreSubject, "loreSubject");
        emotion = Objects.requireNonNull(emotion, "emotion");
    }

    /**
     * Throws IllegalArgumentException for null or blank input and otherwise returns the stripped
     * value, so stored strings never carry surrounding whitespace.
     */
    private static String requireText(String value, String field) {
        if (value == null || value.isBlank()) throw new IllegalArgumentException(field + " is blank");
        return value.strip();
    }
}
