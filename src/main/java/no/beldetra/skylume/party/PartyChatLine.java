package no.beldetra.skylume.party;

/**
 * One "Party > Name: message" line: the speaker, the trimmed message text and the raw line.
 */
public record PartyChatLine(PartyPlayer speaker, String body, String raw) {
}
