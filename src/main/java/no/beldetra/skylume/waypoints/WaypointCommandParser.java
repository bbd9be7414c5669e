package no.beldetra.skylume.waypoints;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text of "/sl w" commands. Two coordinate forms are accepted: "x y z [name…] [perm]"
 * (spaces or commas between the numbers, numbers as Double.toString prints them, e.g. "1.0E7")
 * and the party-share form "x: 12, y: 64, z: -30 [- name] [perm]". Anything else is empty.
 */
public final class WaypointCommandParser {
    /** Name used when the text gives none; shared-waypoint code treats it as "no sender". */
    public static final String DEFAULT_NAME = "Waypoint";
    /**
     * Accepts forms such as "12", "-3.", ".5" and "1.0E7"; the leading sign is optional.
     */
    private static final String NUMBER = "([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)";
    private static final Pattern PLAIN = Pattern.compile(
            "^" + NUMBER + "[\\s,]+" + NUMBER + "[\\s,]+" + NUMBER + "(?:\\s+(.*))?$", Pattern.DOTALL);
    private static final Pattern LABELLED = Pattern.compile(
            "^x:\\s*" + NUMBER + "\\s*,?\\s*y:\\s*" + NUMBER + "\\s*,?\\s*z:\\s*" + NUMBER
                    + "(?:\\s*-\\s*(.*)|\\s+(.*))?$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private WaypointCommandParser() {
    }

    public record ParsedCommand(String name, WaypointPosition position, boolean permanent) {
    }

    public record ParsedOptions(String name, boolean permanent) {
    }

    /**
     * Coordinates must be finite and at most 30,000,000 in magnitude; the rest of the text goes
     * through parseOptions.
     */
    public static Optional<ParsedCommand> parseCommand(String input) {
        if (input == null) return Optional.empty();
        String text = input.strip();
        // The labelled form is tried first, and any input that does not match it falls through to
        // the plain form.
        Matcher matcher = LABELLED.matcher(text);
        String rest;
        if (matcher.matches()) {
            // Group 4 is the "- name" tail and group 5 the space-separated one; at most one of
            // them is set.
            rest = matcher.group(4) != null ? matcher.group(4) : matcher.group(5);
        } else {
            matcher = PLAIN.matcher(text);
            if (!matcher.matches()) return Optional.empty();
            rest = matcher.group(4);
        }
        double x = Double.parseDouble(matcher.group(1));
        double y = Double.parseDouble(matcher.group(2));
        double z = Double.parseDouble(matcher.group(3));
        // A single out-of-range coordinate rejects the whole command, e.g. "0 64 30000001".
        if (!inWorld(x) || !inWorld(y) || !inWorld(z)) return Optional.empty();
        ParsedOptions options = parseOptions(rest);
        return Optional.of(new ParsedCommand(options.name(), new WaypointPosition(x, y, z), options.permanent()));
    }

    /**
     * A last word "perm" (any case) marks the waypoint permanent and is not part of the name; the
     * remaining words are the name, cut to 80 characters, or "Waypoint" when none are left.
     */
    public static ParsedOptions parseOptions(String input) {
        String text = input == null ? "" : input.strip();
        boolean permanent = false;
        String lower = text.toLowerCase(Locale.ROOT);
        // A space must come before "perm", so "superperm" stays part of the name.
        if (lower.equals("perm") || lower.endsWith(" perm")) {
            permanent = true;
            text = text.substring(0, text.length() - 4).strip();
        }
        // Stripping after the cut removes a space the cut may have left at the end.
        if (text.length() > Waypoint.MAX_NAME) text = text.substring(0, Waypoint.MAX_NAME).strip();
        return new ParsedOptions(text.isEmpty() ? DEFAULT_NAME : text, permanent);
    }

    private static boolean inWorld(double value) {
        return Double.isFinite(value) && Math.abs(value) <= 30_000_000;
    }
}
