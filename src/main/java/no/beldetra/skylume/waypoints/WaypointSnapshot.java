package no.beldetra.skylume.waypoints;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Immutable view handed to listeners; revision rises by one on every publish.
 */
public record WaypointSnapshot(
        List<Waypoint> waypoints,
        List<WaypointGroup> groups,
        List<WaypointHistoryEntry> history,
        long revision) {

    public Optional<Waypoint> waypoint(String id) {
        return waypoints.stream().filter(value -> value.id.equals(id)).findFirst();
    }

    public List<Waypoint> filtered(String query, WaypointFilter filter) {
        String needle = query == null ? "" : query.strip().toLowerCase(Locale.ROOT);
        WaypointFilter selected = filter == null ? WaypointFilter.ALL : filter;
        return waypoints.stream()
                .filter(value -> switch (selected) {
                    case ALL -> true;
                    case VISIBLE -> value.visible;
                    case PERMANENT -> value.type == WaypointType.PERMANENT;
                    case TEMPORARY -> value.type == WaypointType.TEMPORARY;
                    case PARTY -> value.type == WaypointType.PARTY;
                    case EVENT -> value.type == WaypointType.EVENT;
                    case ROUTES -> !value.groupId.isBlank() && groups.stream()
                            .anyMatch(group -> group.id.equals(value.groupId) && group.route);
                })
                .filter(value -> needle.isEmpty()
                        || value.normalizedName().contains(needle)
                        || value.senderName.toLowerCase(Locale.ROOT).contains(needle)
                        || value.zoneKey.toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }
}
