package no.beldetra.skylume.partycommands;

import java.util.Locale;
import java.util.Optional;

/**
 * Reads a party chat message as a command. The first word decides, ignoring case:
 * !pt, !ptme, !transfer; !warp, !pw, !warpus; !allinv, !allinvite; !f1-!f7 and !m1-!m7; !ping;
 * !tps; !dt [reason]; !undt. The rest of the message is kept as the argument.
 */
public final class PartyChatCommandParser {
    /** Empty for null text, text not starting with '!', an unknown word or a floor outside 1-7. */
    public Optional<PartyChatCommand> parse(String body) {
        if (body == null) return Optional.empty();
        String text = body.trim();
        if (!text.startsWith("!")) return Optional.empty();
        // Only a space ends the word; a tab stays inside the word and makes it unknown.
        int space = text.indexOf(' ');
        String word = (space < 0 ? text : text.substring(0, space)).toLowerCase(Locale.ROOT);
        // The argument is trimmed, so "!dt   lag" stores "lag".
        String argument = space < 0 ? "" : text.substring(space + 1).trim();
        PartyCommandType type = switch (word) {
            case "!pt", "!ptme", "!transfer" -> PartyCommandType.PARTY_TRANSFER;
            case "!warp", "!pw", "!warpus" -> PartyCommandType.PARTY_WARP;
            case "!allinv", "!allinvite" -> PartyCommandType.ALL_INVITE;
            case "!ping" -> PartyCommandType.PING;
            case "!tps" -> PartyCommandType.TPS;
            case "!dt" -> PartyCommandType.DOWNTIME;
            case "!undt" -> PartyCommandType.CLEAR_DOWNTIME;
            default -> null;
        };
        // Named commands are checked first; only a word that is not one of them reaches the floor
        // check.
        if (type != null) return Optional.of(new PartyChatCommand(type, argument, 0));
        // Exactly three characters: "!f7" and "!M3" match, "!f10" and "!f0" do not.
        if (word.length() == 3 && (word.charAt(1) == 'f' || word.charAt(1) == 'm')
                && word.charAt(2) >= '1' && word.charAt(2) <= '7') {
            PartyCommandType floorType = word.charAt(1) == 'm'
                    ? PartyCommandType.MASTER_DUNGEON_FLOOR : PartyCommandType.DUNGEON_FLOOR;
            // Subtracting '0' turns the digit character into its value, 1-7.
            return Optional.of(new PartyChatCommand(floorType, argument, word.charAt(2) - '0'));
        }
        return Optional.empty();
    }
}
