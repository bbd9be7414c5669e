/*
 * Holds the waypoints, groups and history that are saved and exported. copy() deep-copies each
 * entry into new unmodifiable lists, so a copy's lists cannot be added to.
 */
package no.beldetra.skylume.waypoints;

import java.util.ArrayList;
import java.util.List;

public final class WaypointStore {
    public int version = 1;
    public List<Waypoint> waypoints = new ArrayList<>();
    public List<WaypointGroup> groups = new ArrayList<>();
    public List<WaypointHistoryEntry> history = new ArrayList<>();

    public WaypointStore copy() {
        WaypointStore copy = new WaypointStore();
        copy.version = version;
        copy.waypoints = waypoints.stream().map(Waypoint::copy).toList();
        copy.groups = groups.stream().map(WaypointGroup::copy).toList();
        copy.history = history.stream().map(WaypointHistoryEntry::copy).toList();
        return copy;
    }
}
