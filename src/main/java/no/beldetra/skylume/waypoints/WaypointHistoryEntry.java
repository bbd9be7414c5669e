package no.beldetra.skylume.waypoints;

/**
 * One local history line; waypoint is null for entries that concern no single waypoint, such as
 * "Undo".
 */
public record WaypointHistoryEntry(long timestamp, String action, Waypoint waypoint) {

    /** Deep copy, so a published snapshot never shares a mutable waypoint with the service. */
    public WaypointHistoryEntry copy() {
        // A null waypoint stays null, since entries such as "Undo" carry no waypoint.
        return new WaypointHistoryEntry(timestamp, action, waypoint == null ? null : waypoint.copy());
    }
}
