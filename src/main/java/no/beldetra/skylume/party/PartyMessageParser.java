/*
 * Turns raw chat lines and dungeon tab rows into typed party messages. parse cleans formatting
 * codes and whitespace with cleanFormatting, then tries fixed patterns in a set order and returns
 * at the first one that gives a result. Every captured name passes through player, which keeps the
 * last username-shaped token. A line that no pattern reads but that mentions the party becomes
 * UNKNOWN_PARTY_MESSAGE, and any other line gives empty. parsePartyChat, parseDungeonData and
 * parseDungeonRosterEntry are separate entry points that reuse the same cleaning and name
 * extraction, and none of the methods changes any state.
 */
package no.beldetra.skylume.party;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields; each call builds its own Matchers from the shared static patterns.
 */
public final class PartyMessageParser {
    /**
     * Lazy, so any fixed text after a name (" has left", "'s party") stays out of the captured
     * name. Without a colon, so a player's chat line ("name: text") quoting a notice is not read as one.
     */
    private static final String PLAYER_TEXT = "([^:]+?)";
    /**
     * Matched with find, so it picks name tokens out of a decorated display. A rank tag such as
     * "[MVP+]" also yields "MVP", which is why player keeps the last token: "[MVP+] Steve" gives
     * Steve.
     */
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{3,16}");
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");
    /**
     * Removed before the name search, since "online" or "offline" would otherwise be the last
     * username-shaped token: "Steve is online" leaves "Steve".
     */
    private static final Pattern PRESENCE_SUFFIX = Pattern.compile("(?i)\\s+(?:is )?(?:online|offline)$");
    /**
     * Strips a run of ● or ○ left at the end of a list piece, as in "Steve ●" when no spaced
     * delimiter split it off.
     */
    private static final Pattern TRAILING_PRESENCE_SYMBOLS = Pattern.compile("[●○]+$");
    /**
     * Compared in lower case against the found token, so a piece reading "None" yields no player
     * and is dropped from lists.
     */
    private static final Set<String> NON_PLAYER_NAMES = Set.of("none");

    /**
     * The possessive accepts a straight or a curly apostrophe, and the lazy name stops before it:
     * "You have joined Steve's party!" captures Steve.
     */
    private static final Pattern YOU_JOINED = Pattern.compile("(?i)^You have joined " + PLAYER_TEXT + "(?:'s|’s)? party!$");
    private static final Pattern MEMBER_JOINED = Pattern.compile("(?i)^" + PLAYER_TEXT + " (?:has )?joined the party\\.?$");
    private static final Pattern PARTYING_WITH = Pattern.compile("(?i)^You'll be partying with:\\s*(.+)$");
    private static final Pattern MEMBER_LEFT = Pattern.compile("(?i)^" + PLAYER_TEXT + " has left the party\\.?$");
    private static final Pattern MEMBER_REMOVED = Pattern.compile("(?i)^" + PLAYER_TEXT + " has been removed from the party\\.?$");
    private static final Pattern OFFLINE_KICK = Pattern.compile("(?i)^Kicked " + PLAYER_TEXT + " because they were offline\\.?$");
    private static final Pattern DISCONNECTED_REMOVAL = Pattern.compile("(?i)^" + PLAYER_TEXT + " was removed from your party because they disconnected\\.?$");
    private static final Pattern TRANSFER_LEAVE = Pattern.compile("(?i)^The party was transferred to " + PLAYER_TEXT + " because " + PLAYER_TEXT + " left\\.?$");
    private static final Pattern TRANSFER_VOLUNTARY = Pattern.compile("(?i)^The party was transferred to " + PLAYER_TEXT + " by " + PLAYER_TEXT + "\\.?$");
    private static final Pattern INCOMING_INVITE = Pattern.compile("(?i)^" + PLAYER_TEXT + " has invited you to join their party!$");
    private static final Pattern YOU_INVITED = Pattern.compile("(?i)^You (?:have )?invited " + PLAYER_TEXT + " to (?:the|your) party!$");
    private static final Pattern OTHER_INVITED = Pattern.compile("(?i)^" + PLAYER_TEXT + " invited " + PLAYER_TEXT + " to (?:the|your) party!$");
    /**
     * Group 2 is the direction and group 3 the rank; the trailing .* accepts any text after the
     * rank word.
     */
    private static final Pattern RANK_CHANGED = Pattern.compile("(?i)^" + PLAYER_TEXT + " (?:has been|was) (promoted|demoted) to (?:Party )?(Leader|Moderator|Member).*");
    private static final Pattern PRESENCE = Pattern.compile("(?i)^" + PLAYER_TEXT + " (?:is now|went) (online|offline)\\.?$");
    private static final Pattern PARTY_LIST_HEADER = Pattern.compile("(?i)^Party Members \\((\\d+)\\)$");
    /**
     * Group 1 picks the rank and the online flag in parse; group 2 may be empty, which players
     * turns into an empty list.
     */
    private static final Pattern PARTY_LIST = Pattern.compile("(?i)^Party (Leader|Moderators|Members|Offline Members):\\s*(.*)$");
    /**
     * Any bracketed tags may come before "Party >". Because the name excludes colons, the first
     * colon splits speaker from text: "Party > [VIP] Steve: hi: there" gives speaker "[VIP] Steve"
     * and text "hi: there".
     */
    private static final Pattern PARTY_CHAT = Pattern.compile("(?i)^(?:\\[[^]]+]\\s*)*Party\\s*>\\s*" + PLAYER_TEXT + ":\\s*(.*)$");
    /**
     * Group 2 is one of five class words passed to parseDungeonClass, and group 3 holds digits
     * only.
     */
    private static final Pattern DUNGEON_FINDER_JOIN = Pattern.compile("(?i)^Party Finder\\s*>\\s*" + PLAYER_TEXT + " joined the dungeon group!\\s*\\((Archer|Mage|Tank|Healer|Berserk) Level (\\d+)\\)$");
    /**
     * Only lines ending in "(Combat Level n)" match, so this does not overlap DUNGEON_FINDER_JOIN;
     * that level is not captured.
     */
    private static final Pattern GENERIC_FINDER_JOIN = Pattern.compile("(?i)^Party Finder\\s*>\\s*" + PLAYER_TEXT + " joined (?:the )?(?:dungeon )?group!\\s*\\(Combat Level \\d+\\)$");
    /**
     * Reads a tab row in this order: an optional "[n]" prefix, any bracketed tags, the name as
     * group 1, optional text without parentheses, then the class as group 2 and a level of digits
     * or Roman letters as group 3, as in "[12] Steve (Mage XIV)".
     */
    private static final Pattern DUNGEON_TAB_CLASS = Pattern.compile("(?i)^(?:\\[\\d+]\\s+)?(?:\\[[^]]+]\\s+)*([A-Za-z0-9_]{3,16})(?:\\s+[^()]*)?\\s+\\((Archer|Mage|Tank|Healer|Berserk)\\s+([0-9IVXLCDM]+)\\)$");
    /** The same row shape as DUNGEON_TAB_CLASS for a player shown as "(DEAD)". */
    private static final Pattern DUNGEON_TAB_DEAD = Pattern.compile("(?i)^(?:\\[\\d+]\\s+)?(?:\\[[^]]+]\\s+)*([A-Za-z0-9_]{3,16})(?:\\s+[^()]*)?\\s+\\(DEAD\\)$");

    /**
     * Returns empty for null, blank or unrelated lines. Every result stores the unmodified
     * rawMessage, while all matching runs on the cleaned text.
     */
    public Optional<PartyMessage> parse(String rawMessage) {
        if (rawMessage == null || rawMessage.isBlank()) return Optional.empty();
        String clean = cleanFormatting(rawMessage);
        if (clean.isBlank()) return Optional.empty();

        // Compared as whole lines, ignoring case.
        if (matchesAny(clean, "You have created a party!", "You created a party!", "Party created!"))
            return Optional.of(PartyMessage.simple(PartyMessageType.PARTY_CREATED, rawMessage));
        // Chat is matched before the event patterns, so a chat line quoting party text is claimed
        // here rather than read as an event.
        Matcher matcher = PARTY_CHAT.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.PARTY_CHAT, matcher.group(1), rawMessage);
        if (isPartyEnded(clean))
            return Optional.of(PartyMessage.simple(PartyMessageType.PARTY_ENDED, rawMessage));

        matcher = YOU_JOINED.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.YOU_JOINED, matcher.group(1), rawMessage);

        matcher = INCOMING_INVITE.matcher(clean);
        if (matcher.matches())
            return playerMessage(PartyMessageType.INCOMING_INVITE, matcher.group(1), rawMessage);

        matcher = YOU_INVITED.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.OUTGOING_INVITE, matcher.group(1), rawMessage);

        // Runs after YOU_INVITED because "You invited Alex to the party!" also fits here, with
        // "You" as the inviter. Only the invitee is required; if none is found, the line falls
        // through to the remaining patterns.
        matcher = OTHER_INVITED.matcher(clean);
        if (matcher.matches()) {
            PartyPlayer inviter = player(matcher.group(1));
            PartyPlayer invitee = player(matcher.group(2));
            if (invitee != null)
                return Optional.of(new PartyMessage(PartyMessageType.OUTGOING_INVITE, invitee, inviter, null,
                        DungeonClass.UNKNOWN, null, List.of(), true, rawMessage));
        }

        matcher = DUNGEON_FINDER_JOIN.matcher(clean);
        if (matcher.matches()) {
            PartyPlayer joined = player(matcher.group(1));
            // Finder joins are recorded with MEMBER rank and with the class and level from the
            // line; a line with no readable name falls through.
            if (joined != null)
                return Optional.of(new PartyMessage(PartyMessageType.MEMBER_JOINED, joined, null, PartyRank.MEMBER,
                        parseDungeonClass(matcher.group(2)), Integer.parseInt(matcher.group(3)), List.of(), true, rawMessage));
        }

        matcher = GENERIC_FINDER_JOIN.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.MEMBER_JOINED, matcher.group(1), rawMessage);

        matcher = MEMBER_JOINED.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.MEMBER_JOINED, matcher.group(1), rawMessage);

        matcher = PARTYING_WITH.matcher(clean);
        if (matcher.matches())
            return Optional.of(new PartyMessage(PartyMessageType.MEMBERS_DISCOVERED, null, null, null,
                    DungeonClass.UNKNOWN, null, players(matcher.group(1)), true, rawMessage));

        // Three removal wordings all map to MEMBER_KICKED.
        matcher = OFFLINE_KICK.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.MEMBER_KICKED, matcher.group(1), rawMessage);
        matcher = DISCONNECTED_REMOVAL.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.MEMBER_KICKED, matcher.group(1), rawMessage);
        matcher = MEMBER_REMOVED.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.MEMBER_KICKED, matcher.group(1), rawMessage);
        matcher = MEMBER_LEFT.matcher(clean);
        if (matcher.matches()) return playerMessage(PartyMessageType.MEMBER_LEFT, matcher.group(1), rawMessage);
        // In both transfer wordings, group 1 is the new leader and group 2 the previous one; only
        // the new leader must be readable.
        matcher = TRANSFER_LEAVE.matcher(clean);
        if (matcher.matches())
            return twoPlayerMessage(PartyMessageType.LEADER_TRANSFERRED, matcher.group(1), matcher.group(2), rawMessage);
        matcher = TRANSFER_VOLUNTARY.matcher(clean);
        if (matcher.matches())
            return twoPlayerMessage(PartyMessageType.LEADER_TRANSFERRED, matcher.group(1), matcher.group(2), rawMessage);

        matcher = RANK_CHANGED.matcher(clean);
        if (matcher.matches()) {
            PartyPlayer changed = player(matcher.group(1));
            if (changed != null) {
                PartyRank rank = parseRank(matcher.group(3));
                // A demotion worded as "to Leader" is recorded as MODERATOR, so a demotion never
                // yields LEADER.
                if (matcher.group(2).equalsIgnoreCase("demoted") && rank == PartyRank.LEADER)
                    rank = PartyRank.MODERATOR;
                return Optional.of(new PartyMessage(PartyMessageType.RANK_CHANGED, changed, null, rank,
                        DungeonClass.UNKNOWN, null, List.of(), true, rawMessage));
            }
        }

        matcher = PRESENCE.matcher(clean);
        if (matcher.matches()) {
            PartyPlayer changed = player(matcher.group(1));
            // The online flag is true for "online" and false for "offline".
            if (changed != null)
                return Optional.of(new PartyMessage(PartyMessageType.MEMBER_PRESENCE, changed, null, null,
                        DungeonClass.UNKNOWN, null, List.of(), matcher.group(2).equalsIgnoreCase("online"), rawMessage));
        }

        matcher = PARTY_LIST_HEADER.matcher(clean);
        if (matcher.matches()) return Optional.of(PartyMessage.simple(PartyMessageType.PARTY_LIST_HEADER, rawMessage));
        matcher = PARTY_LIST.matcher(clean);
        if (matcher.matches()) {
            // "Leader" maps to LEADER, "Moderators" to MODERATOR, and both "Members" and "Offline
            // Members" to MEMBER. The online flag is false only for the offline list, so "Party
            // Offline Members: Alex" gives MEMBER, offline.
            String kind = matcher.group(1).toLowerCase(Locale.ROOT);
            PartyRank rank = kind.equals("leader") ? PartyRank.LEADER : kind.equals("moderators")
                    ? PartyRank.MODERATOR : PartyRank.MEMBER;
            return Optional.of(new PartyMessage(PartyMessageType.PARTY_LIST_MEMBERS, null, null, rank,
                    DungeonClass.UNKNOWN, null, players(matcher.group(2)), !kind.contains("offline"), rawMessage));
        }

        // Fallback for lines no pattern read: anything containing "party" in any case, or the
        // dungeon-group phrase, is still returned rather than empty.
        if (isPartyRelated(clean))
            return Optional.of(PartyMessage.simple(PartyMessageType.UNKNOWN_PARTY_MESSAGE, rawMessage));
        return Optional.empty();
    }

    /**
     * Reads only the chat pattern, independent of the order in parse. The text is trimmed, and a
     * speaker with no username-shaped token gives empty.
     */
    public Optional<PartyChatLine> parsePartyChat(String rawMessage) {
        if (rawMessage == null || rawMessage.isBlank()) return Optional.empty();
        Matcher matcher = PARTY_CHAT.matcher(cleanFormatting(rawMessage));
        if (!matcher.matches()) return Optional.empty();
        PartyPlayer speaker = player(matcher.group(1));
        return speaker == null ? Optional.empty() : Optional.of(new PartyChatLine(speaker, matcher.group(2).trim(), rawMessage));
    }

    /**
     * Example: "[12] Steve (Mage XIV)" gives DUNGEON_CLASS with rank MEMBER, the class from
     * parseDungeonClass and level 14. A level token that parseLevel rejects, such as "1V", gives
     * empty.
     */
    public Optional<PartyMessage> parseDungeonData(String rawLine) {
        if (rawLine == null || rawLine.isBlank()) return Optional.empty();
        Matcher matcher = DUNGEON_TAB_CLASS.matcher(cleanFormatting(rawLine));
        if (!matcher.matches()) return Optional.empty();
        PartyPlayer parsed = player(matcher.group(1));
        if (parsed == null) return Optional.empty();
        Integer level = parseLevel(matcher.group(3));
        if (level == null) return Optional.empty();
        return Optional.of(new PartyMessage(PartyMessageType.DUNGEON_CLASS, parsed, null, PartyRank.MEMBER,
                parseDungeonClass(matcher.group(2)), level, List.of(), true, rawLine));
    }

    /**
     * Reads one dungeon tab row: "[12] Name (Mage XIV)" gives the class and level, and
     * "[12] Name (DEAD)" gives a dead entry without a class. Anything else is empty.
     */
    public Optional<DungeonRosterEntry> parseDungeonRosterEntry(String rawLine) {
        if (rawLine == null || rawLine.isBlank()) return Optional.empty();
        // A dead row has no class or level, so its entry holds UNKNOWN, a null level and the dead
        // flag. Other rows go through parseDungeonData and get the flag false.
        Matcher dead = DUNGEON_TAB_DEAD.matcher(cleanFormatting(rawLine));
        if (dead.matches()) {
            PartyPlayer parsed = player(dead.group(1));
            return parsed == null ? Optional.empty()
                    : Optional.of(new DungeonRosterEntry(parsed.playerName(), DungeonClass.UNKNOWN, null, true));
        }
        return parseDungeonData(rawLine).map(message -> new DungeonRosterEntry(message.player().playerName(),
                message.dungeonClass(), message.classLevel(), false));
    }

    /**
     * Drops each two-character format code, which is a '§' or '&' followed by a character
     * isFormatCode accepts. It then turns no-break spaces into spaces, collapses whitespace runs
     * to one space and trims, so "§aSteve  §lhi" becomes "Steve hi". Input must not be null.
     */
    public static String cleanFormatting(String input) {
        StringBuilder clean = new StringBuilder(input.length());
        for (int index = 0; index < input.length(); index++) {
            char character = input.charAt(index);
            // The bound check keeps a lone '§' or '&' at the very end of the text.
            if ((character == '\u00a7' || character == '&') && index + 1 < input.length()
                    && isFormatCode(input.charAt(index + 1))) { index++; continue; }
            clean.append(character == '\u00a0' ? ' ' : character);
        }
        return WHITESPACE.matcher(clean).replaceAll(" ").trim();
    }

    /**
     * A matched wording with no readable name still claims the line as UNKNOWN_PARTY_MESSAGE, so
     * parse stops there instead of trying later patterns.
     */
    private static Optional<PartyMessage> playerMessage(PartyMessageType type, String value, String raw) {
        PartyPlayer parsed = player(value);
        if (parsed == null)
            return Optional.of(PartyMessage.simple(PartyMessageType.UNKNOWN_PARTY_MESSAGE, raw));
        return Optional.of(new PartyMessage(type, parsed, null, null, DungeonClass.UNKNOWN, null, List.of(), true, raw));
    }

    /**
     * Only the first name is required; the second is stored as null when unreadable.
     */
    private static Optional<PartyMessage> twoPlayerMessage(PartyMessageType type, String first,
                                                           String second, String raw) {
        PartyPlayer parsedFirst = player(first);
        PartyPlayer parsedSecond = player(second);
        if (parsedFirst == null)
            return Optional.of(PartyMessage.simple(PartyMessageType.UNKNOWN_PARTY_MESSAGE, raw));
        return Optional.of(new PartyMessage(type, parsedFirst, parsedSecond, null,
                DungeonClass.UNKNOWN, null, List.of(), true, raw));
    }

    /**
     * Strips formatting, a presence word and trailing dot markers, then keeps the last
     * username-shaped token: "[MVP+] Steve ●" gives name Steve with display "[MVP+] Steve".
     * Returns null for null input, for no token, or for a name in NON_PLAYER_NAMES.
     */
    private static PartyPlayer player(String raw) {
        if (raw == null) return null;
        String display = PRESENCE_SUFFIX.matcher(cleanFormatting(raw)).replaceAll("");
        display = TRAILING_PRESENCE_SYMBOLS.matcher(display).replaceAll("").trim();
        Matcher matcher = USERNAME.matcher(display);
        String playerName = null;
        while (matcher.find()) playerName = matcher.group();
        if (playerName == null || NON_PLAYER_NAMES.contains(playerName.toLowerCase(Locale.ROOT))) return null;
        return new PartyPlayer(playerName, PartyMember.normalizeName(playerName), display);
    }

    private static List<PartyPlayer> players(String rawPlayers) {
        if (rawPlayers == null || rawPlayers.isBlank()) return List.of();
        // Spaced ● or ○ delimiters take priority: when present the text splits on them, otherwise
        // on commas, so "Steve ● Alex" and "Steve, Alex" both give two pieces.
        String normalizedDelimiters = rawPlayers.replace(" ● ", "\n").replace(" ○ ", "\n");
        String[] pieces = normalizedDelimiters.contains("\n")
                ? normalizedDelimiters.split("\\n")
                : normalizedDelimiters.split("\\s*,\\s*");
        List<PartyPlayer> result = new ArrayList<>();
        for (String piece : pieces) {
            PartyPlayer parsed = player(piece);
            // Unreadable pieces are skipped, and a repeated normalized name keeps its first entry,
            // so "Steve, Alex, Steve" gives Steve then Alex. The returned list is unmodifiable.
            if (parsed != null && result.stream().noneMatch(existing ->
                    existing.normalizedName().equals(parsed.normalizedName()))) result.add(parsed);
        }
        return List.copyOf(result);
    }

    private static PartyRank parseRank(String value) {
        // Anything other than leader or moderator, including "Member", gives MEMBER.
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "leader" -> PartyRank.LEADER;
            case "moderator" -> PartyRank.MODERATOR;
            default -> PartyRank.MEMBER;
        };
    }

    private static DungeonClass parseDungeonClass(String value) {
        try {
            // Maps the word in upper case to the same-named constant; a word with no such constant
            // gives UNKNOWN instead of throwing.
            return DungeonClass.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return DungeonClass.UNKNOWN;
        }
    }

    private static Integer parseLevel(String value) {
        if (value == null || value.isBlank()) return null;
        try {
            // Plain digits are tried first. Digits too large for an int also throw here, then fail
            // the Roman reading and give null.
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            int result = 0;
            int previous = 0;
            for (int index = value.length() - 1; index >= 0; index--) {
                int current = switch (Character.toUpperCase(value.charAt(index))) {
                    case 'I' -> 1;
                    case 'V' -> 5;
                    case 'X' -> 10;
                    case 'L' -> 50;
                    case 'C' -> 100;
                    case 'D' -> 500;
                    case 'M' -> 1000;
                    default -> -1;
                };
                if (current < 0) return null;
                result += current < previous ? -current : current;
                previous = current;
            }
            return result;
        }
    }

    private static boolean isPartyEnded(String clean) {
        // A player's chat line ("name: text") only quotes these notices, which carry no colon.
        if (clean.contains(":")) return false;
        // Leaving and not-in-party notices must match the whole line, a kick notice only its
        // start, and disband notices may appear anywhere in it.
        String lower = clean.toLowerCase(Locale.ROOT);
        return lower.equals("you left the party.") || lower.equals("you left the party")
                || lower.startsWith("you have been kicked from the party")
                || lower.equals("you are not currently in a party.")
                || lower.equals("you are not in a party.")
                || lower.contains("has disbanded the party!")
                || lower.contains("party was disbanded")
                || lower.contains("party has been disbanded")
                || lower.contains("party was disbanded because all invites expired")
                || lower.contains("party was disbanded because the party leader disconnected");
    }

    private static boolean isPartyRelated(String clean) {
        String lower = clean.toLowerCase(Locale.ROOT);
        return lower.contains("party") || lower.contains("joined the dungeon group")
                || lower.startsWith("party finder") || lower.startsWith("party >");
    }

    private static boolean matchesAny(String actual, String... values) {
        for (String value : values) if (actual.equalsIgnoreCase(value)) return true;
        return false;
    }

    /**
     * Accepts 0-9, a-f, k-o, r and x in either case, so "§L" is removed just like "§l".
     */
    private static boolean isFormatCode(char value) {
        char lower = Character.toLowerCase(value);
        return lower >= '0' && lower <= '9' || lower >= 'a' && lower <= 'f'
                || lower >= 'k' && lower <= 'o' || lower == 'r' || lower == 'x';
    }
}
