package no.beldetra.skylume.carry;

import java.util.Locale;
import java.util.UUID;

/**
 * The player a carry order is for. Names are matched in normalized form, the same form the party
 * roster uses, so a customer and a party member with the same name always meet.
 */
public record CarryCustomer(
        UUID uuid,
        String playerName,
        String normalizedName,
        String displayName,
        boolean online,
        long lastSeenAt) {
    /**
     * Nulls become defaults so a partly written file still loads: the name is trimmed, a blank
     * normalized name is derived from it, and a blank display name falls back to the name. The
     * uuid may stay null when the player's identity is unknown.
     */
    public CarryCustomer {
        // The name is trimmed first, so the derived normalized and display names start from the
        // trimmed form.
        playerName = playerName == null ? "" : playerName.trim();
        // A normalized name that is given is normalized again, so "Bob " stored in any case still
        // matches "bob" from the roster.
        normalizedName = normalize(normalizedName == null || normalizedName.isBlank() ? playerName : normalizedName);
        displayName = displayName == null || displayName.isBlank() ? playerName : displayName.trim();
        // Negative times are refused, not clamped, so a corrupt file fails here.
        if (lastSeenAt < 0L) {
            throw new IllegalArgumentException("lastSeenAt cannot be negative");
        }
    }

    /**
     * A customer known only by name, counted as online and seen now.
     */
    public static CarryCustomer create(String playerName, long now) {
        // No uuid is known yet, so the customer is matched by name only.
        return new CarryCustomer(null, playerName, null, null, true, now);
    }

    /**
     * Trims and lower-cases in the root locale, exactly as the party roster does; null gives "".
     */
    public static String normalize(String playerName) {
        return playerName == null ? "" : playerName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Records the new presence and stamps the time it was observed.
     */
    public CarryCustomer withPresence(boolean nowOnline, long now) {
        // Uuid and all names carry over; only presence and the time it was seen change.
        return new CarryCustomer(uuid, playerName, normalizedName, displayName, nowOnline, now);
    }
}
