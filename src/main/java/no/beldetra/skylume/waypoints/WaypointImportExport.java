package no.beldetra.skylume.waypoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The legacy clipboard text: a "SKYLUME-WAYPOINTS-1" header line, then one waypoint per line as
 * tab-separated fields "x y z TYPE #AARRGGBB visible beacon tracer throughWalls groupId routeOrder
 * name". The name comes last so it may hold any text but tabs and line breaks, which export
 * replaces with spaces. WaypointTransfer reads the same lines one at a time.
 */
public final class WaypointImportExport {
    public static final String HEADER = "SKYLUME-WAYPOINTS-1";
    private static final int FIELDS = 12;

    private WaypointImportExport() {
    }

    public static String exportText(List<Waypoint> waypoints) {
        StringBuilder out = new StringBuilder(HEADER);
        for (Waypoint waypoint : waypoints) {
            // Doubles print through Double.toString, e.g. "1.0E7", which Double.parseDouble reads
            // back to the same value.
            out.append('\n').append(waypoint.x).append('\t').append(waypoint.y).append('\t').append(waypoint.z)
                    .append('\t').append(waypoint.type.name())
                    .append('\t').append(String.format(Locale.ROOT, "#%08X", waypoint.color))
                    .append('\t').append(waypoint.visible).append('\t').append(waypoint.beacon)
                    .append('\t').append(waypoint.tracer).append('\t').append(waypoint.throughWalls)
                    .append('\t').append(clean(waypoint.groupId)).append('\t').append(waypoint.routeOrder)
                    .append('\t').append(clean(waypoint.name));
        }
        return out.toString();
    }

    /**
     * Never throws: the header and blank lines are skipped, and a line with a missing field, a bad
     * number, an unknown type or coordinates outside the world (finite, at most 30,000,000) is
     * dropped. An empty list means nothing valid was found. Imported waypoints are new MANUAL
     * waypoints created at now, with no expiry and a fresh id.
     */
    public static List<Waypoint> importText(String text, long now) {
        List<Waypoint> result = new ArrayList<>();
        if (text == null) return result;
        // "\\R" splits on \n, \r\n and \r alike.
        for (String line : text.split("\\R")) {
            if (line.isBlank() || line.strip().equals(HEADER)) continue;
            // With a limit of 12, trailing empty fields are kept, so a line with an empty name
            // still yields 12 parts.
            String[] parts = line.split("\t", FIELDS);
            if (parts.length != FIELDS) continue;
            try {
                double x = Double.parseDouble(parts[0].strip());
                double y = Double.parseDouble(parts[1].strip());
                double z = Double.parseDouble(parts[2].strip());
                if (!inWorld(x) || !inWorld(y) || !inWorld(z)) continue;
                // The type goes through valueOf, so an unknown name throws and drops the line
                // before the colour is checked.
                Waypoint waypoint = Waypoint.create(parts[11], new WaypointPosition(x, y, z),
                        WaypointType.valueOf(parts[3].strip()), now);
                String color = parts[4].strip();
                if (color.length() != 9 || !color.startsWith("#")) continue;
                // Long.parseLong is used because values such as "FF39D9FF" exceed
                // Integer.MAX_VALUE; the cast keeps the low 32 bits as the ARGB int.
                waypoint.color = (int) Long.parseLong(color.substring(1), 16);
                waypoint.visible = bool(parts[5]);
                waypoint.beacon = bool(parts[6]);
                waypoint.tracer = bool(parts[7]);
                waypoint.throughWalls = bool(parts[8]);
                waypoint.groupId = parts[9].strip();
                waypoint.routeOrder = Integer.parseInt(parts[10].strip());
                // normalize() repairs the name and raises a route order below -1 to -1.
                result.add(waypoint.normalize());
            } catch (IllegalArgumentException ignored) {
                // NumberFormatException and an unknown enum name both land here; the line is skipped.
            }
        }
        return result;
    }

    private static boolean bool(String value) {
        String clean = value.strip();
        // Only exactly "true" or "false" is accepted; any other text rejects the whole line.
        if (!clean.equals("true") && !clean.equals("false")) throw new IllegalArgumentException("Not a flag: " + value);
        return clean.equals("true");
    }

    private static boolean inWorld(double value) {
        return Double.isFinite(value) && Math.abs(value) <= 30_000_000;
    }

    private static String clean(String value) {
        return value == null ? "" : value.replaceAll("[\\t\\r\\n]", " ");
    }
}
