/*
 * Turns the sidebar and tab list lines into one DungeonObservation, and also reads per-room secret
 * counters and time strings. parse scans both lists line by line with fixed patterns, keeping the
 * last value each pattern finds; values it never finds stay null, blank or empty. Every line is
 * first passed through clean, which the state service also uses on chat, so both sides match the
 * same text.
 */
package no.beldetra.skylume.dungeon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.beldetra.skylume.party.DungeonRosterEntry;
import no.beldetra.skylume.party.PartyMessageParser;

public final class DungeonTextParser {
    /**
     * Captures a floor code such as E, F7 or M3, with an optional Solo suffix.
     */
    private static final Pattern FLOOR = Pattern.compile(".*The Catacombs \\(([EFM][1-7]?)(?: Solo)?\\).*");
    private static final Pattern CLEARED = Pattern.compile("Cleared: ([0-9]+)%.*");
    private static final Pattern SECRETS = Pattern.compile("Secrets Found: ([0-9.]+)(%)?");
    private static final Pattern NUMBER = Pattern.compile("(Completed Rooms|Crypts|Team Deaths): ([0-9]+)");
    private static final Pattern PUZZLES = Pattern.compile("Puzzles: \\(([0-9]+)\\)");
    private static final Pattern PUZZLE = Pattern.compile("(.+): \\[([✖✔✦])] ?(?:\\(.*\\))?");
    private static final Pattern TIME = Pattern.compile("(?:Time|Time Elapsed): (.*)");
    private static final Pattern UNIT = Pattern.compile("([0-9]+)([hms])");
    private static final Pattern SERVER = Pattern.compile(".*\\b((?:mini|mega)[0-9]+[A-Za-z])\\b.*");
    private static final PartyMessageParser PARTY = new PartyMessageParser();
    /**
     * Matches a counter such as "3/7 Secrets" as a separate word group; one or two digits per
     * side.
     */
    private static final Pattern ROOM_SECRETS = Pattern.compile("(?:^|\\s)([0-9]{1,2})/([0-9]{1,2}) Secrets(?:\\s|$)");

    public record RoomSecrets(int found, int total) {
    }

    /**
     * Returns null when no counter is found or it is implausible. Example: "3/7 Secrets" gives (3,
     * 7); "8/7 Secrets" or "5/25 Secrets" give null.
     */
    public static RoomSecrets roomSecrets(String text) {
        var match = ROOM_SECRETS.matcher(clean(text));
        if (!match.find()) {
            return null;
        }
        int found = Integer.parseInt(match.group(1));
        int total = Integer.parseInt(match.group(2));
        return found <= total && total <= 20 ? new RoomSecrets(found, total) : null;
    }

    /**
     * Later matches overwrite earlier ones, so a floor or time from the tab list wins over the
     * sidebar.
     */
    public static DungeonObservation parse(List<String> sidebar, List<String> tab) {
        var floor = DungeonFloor.UNKNOWN;
        Integer elapsed = null, completed = null, secrets = null, crypts = null, deaths = null, puzzleCount = null;
        Double clear = null, secretPercent = null;
        var server = "";
        var puzzles = new LinkedHashMap<String, DungeonObservation.Puzzle>();
        var players = new ArrayList<DungeonRosterEntry>();
        for (String raw : sidebar) {
            var line = clean(raw);
            var m = FLOOR.matcher(line);
            if (m.matches()) {
                floor = DungeonFloor.parse(m.group(1));
            }
            m = CLEARED.matcher(line);
            if (m.matches()) {
                clear = Double.valueOf(m.group(1));
            }
            m = TIME.matcher(line);
            if (m.matches()) {
                elapsed = duration(m.group(1));
            }
            m = SERVER.matcher(line);
            if (m.matches()) {
                server = m.group(1);
            }
        }
        // In the tab loop the first matching pattern wins and continues; a line that matches none
        // is tried as a roster entry.
        for (String raw : tab) {
            var line = clean(raw);
            var m = FLOOR.matcher(line);
            if (m.matches()) {
                floor = DungeonFloor.parse(m.group(1));
            }
            m = SECRETS.matcher(line);
            if (m.matches()) {
                // "45.5%" sets the percentage. Without % the value is a count, and a decimal such
                // as "12.5" makes Integer.valueOf throw, leaving the count unset.
                if (m.group(2) != null) {
                    secretPercent = Double.valueOf(m.group(1));
                } else
                    try {
                        secrets = Integer.valueOf(m.group(1));
                    } catch (NumberFormatException _e) {
                        // not a whole count; leave secrets unset
                    }
                continue;
            }
            m = NUMBER.matcher(line);
            if (m.matches()) {
                int n = Integer.parseInt(m.group(2));
                switch (m.group(1)) {
                    case "Completed Rooms" -> completed = n;
                    case "Crypts" -> crypts = n;
                    case "Team Deaths" -> deaths = n;
                }
                continue;
            }
            m = PUZZLES.matcher(line);
            if (m.matches()) {
                puzzleCount = Integer.valueOf(m.group(1));
                continue;
            }
            m = PUZZLE.matcher(line);
            if (m.matches()) {
                var s = m.group(1);
                var puzzle = switch (m.group(2)) {
                    case "✖" -> DungeonObservation.Puzzle.FAILED;
                    case "✔" -> DungeonObservation.Puzzle.COMPLETE;
                    default -> DungeonObservation.Puzzle.INCOMPLETE;
                };
                puzzles.put(s, puzzle);
                continue;
            }
            m = TIME.matcher(line);
            if (m.matches()) {
                elapsed = duration(m.group(1));
                continue;
            }
            PARTY.parseDungeonRosterEntry(line).ifPresent(players::add);
        }
        return new DungeonObservation(floor, elapsed, completed, clear, secretPercent, secrets,
                crypts, deaths, puzzleCount, puzzles, players, server);
    }

    /**
     * Strips formatting, turns non-breaking spaces into plain ones and trims, so anchored patterns
     * match both scoreboard and chat text.
     */
    public static String clean(String text) {
        return PartyMessageParser.cleanFormatting(text).replace('\u00A0', ' ').trim();
    }

    /**
     * Returns seconds, or null for text in neither form. Colon form: "1:02:03" gives (1 × 60 + 2)
     * × 60 + 3 = 3723, "12:34" gives 754. Unit form: "1m 5s" gives 65.
     */
    public static Integer duration(String text) {
        if (text.matches("[0-9]{1,3}:[0-5][0-9](?::[0-5][0-9])?")) {
            int result = 0;
            for (String part : text.split(":")) {
                result = result * 60 + Integer.parseInt(part);
            }
            return result;
        }
        var m = UNIT.matcher(text);
        int seconds = 0, end = 0;
        boolean found = false;
        // Only whitespace may sit between or around unit groups. "abc 5s" or "5s x" give null, and
        // repeated units add up, so "1m 1m" gives 120.
        while (m.find()) {
            if (!text.substring(end, m.start()).isBlank()) {
                return null;
            }
            found = true;
            seconds += Integer.parseInt(m.group(1)) * switch (m.group(2)) {
                case "h" -> 3600;
                case "m" -> 60;
                default -> 1;
            };
            end = m.end();
        }
        return found && text.substring(end).isBlank() ? seconds : null;
    }
}
