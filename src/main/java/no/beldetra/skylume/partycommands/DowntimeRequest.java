package no.beldetra.skylume.partycommands;

/** One player's "!dt" request: who asked, the normalized key, the reason and when. */
public record DowntimeRequest(String playerName, String normalizedName, String reason, long requestedAt) {
}
