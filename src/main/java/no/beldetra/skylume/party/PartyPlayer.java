/*
 * Holds a player's name in three forms. The constructor requires a non-blank name and trims it,
 * fills a blank normalized or display name from it, and passes the normalized form through
 * PartyMember.normalizeName.
 */
package no.beldetra.skylume.party;

public record PartyPlayer(String playerName, String normalizedName, String displayName) {
    public PartyPlayer {
        if (playerName == null || playerName.isBlank()) throw new IllegalArgumentException("playerName is required");
        playerName = playerName.trim();
        normalizedName = PartyMember.normalizeName(normalizedName == null || normalizedName.isBlank()
                ? playerName : normalizedName);
        displayName = displayName == null || displayName.isBlank() ? playerName : displayName.trim();
    }
}
