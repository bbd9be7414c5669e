package no.beldetra.skylume;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

/**
 * Makes received chat lines that carry coordinates in the "x: 12, y: 64, z: -30" form (the form
 * SkyLume's party share sends) clickable: the click runs "/sl w shared 12 64 -30 Sender", which
 * adds a temporary shared waypoint. The sender is the last name before the first ": " of the line
 * (ranks and channel prefixes such as "Party >" are skipped); lines without one share no sender.
 */
public final class WaypointChatDecorator {
    /**
     * Accepts a sign, decimals and a leading dot, e.g. "-30", "+12.25" or ".5".
     */
    private static final String NUMBER = "[-+]?(?:\\d+(?:\\.\\d+)?|\\.\\d+)";
    /**
     * Commas between the parts are optional and case is ignored; only the first match in a line is
     * used.
     */
    private static final Pattern COORDINATES = Pattern.compile(
            "x:\\s*(" + NUMBER + ")\\s*,?\\s*y:\\s*(" + NUMBER + ")\\s*,?\\s*z:\\s*(" + NUMBER + ")",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern SENDER = Pattern.compile("([A-Za-z0-9_]{1,16})\\s*$");

    private WaypointChatDecorator() {
    }

    /**
     * Overlay (action bar) messages, lines without coordinates and everything while the setting
     * waypointClickableChatCoordinates is off pass through unchanged. A decorated line is a copy
     * of the original with the click and a hover hint added, so its own styling is kept.
     */
    public static Component decorate(Component original, boolean overlay) {
        if (original == null || overlay || !SkyLumeSettings.get().waypointClickableChatCoordinates) return original;
        // Formatting codes are removed first, so a colour code between "x:" and its number cannot
        // break the match.
        String text = original.getString().replaceAll("§.", "");
        Matcher matcher = COORDINATES.matcher(text);
        if (!matcher.find()) return original;
        String coordinates = matcher.group(1) + " " + matcher.group(2) + " " + matcher.group(3);
        // The sender is looked for only in the text before the coordinates.
        String sender = sender(text.substring(0, matcher.start()));
        String command = "/sl w shared " + coordinates + (sender.isEmpty() ? "" : " " + sender);
        // The copy carries the click and hover, so the original component is left as it was.
        return original.copy().withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to add a temporary waypoint at "
                        + coordinates.replace(" ", ", ")))));
    }

    /** The speaker before the first ": ", e.g. "Party > [MVP+] Alex" gives "Alex"; "" when none. */
    private static String sender(String before) {
        int colon = before.indexOf(": ");
        if (colon < 0) return "";
        // Bracketed ranks become spaces. "Party > [MVP+] Alex" turns into "Party >   Alex", and
        // the last 1 to 16 word characters before the colon give "Alex".
        Matcher matcher = SENDER.matcher(before.substring(0, colon).replaceAll("\\[[^]]*]", " "));
        return matcher.find() ? matcher.group(1) : "";
    }
}
