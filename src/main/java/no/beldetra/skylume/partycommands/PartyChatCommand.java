package no.beldetra.skylume.partycommands;

/**
 * One recognised party chat command. argument is the text after the command word (the !dt reason),
 * empty when none; floor is 1-7 for the dungeon floor commands and 0 otherwise.
 */
public record PartyChatCommand(PartyCommandType type, String argument, int floor) {
}
