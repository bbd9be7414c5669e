package no.beldetra.skylume.waypoints;

import java.util.Comparator;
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

    /**
     * How a waypoint is shown. Outside a route it is NORMAL (HIDDEN when switched off). In a
     * followed route the point at the active index is CURRENT, the next one NEXT (drawn green),
     * up to nextPointCount points in all are NEXT or UPCOMING, the one before is PREVIOUS and the
     * rest are HIDDEN; a looping route counts past its end from the start again. Overview shows
     * every point as NORMAL and Setup shows the others as CONTEXT. Path nodes have number 0,
     * stops are numbered from 1 in route order. The style is the point's own, else the group's,
     * and walls need both the point and its group to allow them.
     */
    public WaypointPresentation presentation(Waypoint waypoint) {
        WaypointGroup group = groups.stream().filter(value -> value.id.equals(waypoint.groupId)).findFirst().orElse(null);
        WaypointRenderStyle style = waypoint.renderStyle != null ? waypoint.renderStyle
                : group != null ? group.renderStyle : WaypointRenderStyle.WAYPOINT;
        boolean walls = waypoint.throughWalls && (group == null || group.renderThroughWalls);
        if (group == null || !group.route) {
            return new WaypointPresentation(waypoint.visible && (group == null || group.visible)
                    ? WaypointPresentation.Role.NORMAL : WaypointPresentation.Role.HIDDEN, 0, waypoint.color, style, walls);
        }
        List<Waypoint> route = waypoints.stream().filter(value -> value.groupId.equals(group.id))
                .sorted(Comparator.comparingInt(value -> value.routeOrder)).toList();
        int index = 0, number = 0;
        for (Waypoint member : route) {
            if (member.id.equals(waypoint.id)) break;
            index++;
        }
        for (int i = 0; i <= Math.min(index, route.size() - 1); i++) if (!route.get(i).isPathNode()) number++;
        if (waypoint.isPathNode()) number = 0;
        int ahead = index - group.activeRouteIndex;
        if (group.loopRoute && ahead < 0 && !route.isEmpty()) ahead += route.size();
        WaypointPresentation.Role role;
        if (!waypoint.visible || !group.visible || group.routeCompleted && group.routeView == WaypointRouteView.FOLLOW) {
            role = WaypointPresentation.Role.HIDDEN;
        } else if (group.routeView == WaypointRouteView.OVERVIEW) {
            role = WaypointPresentation.Role.NORMAL;
        } else if (ahead == 0) {
            role = WaypointPresentation.Role.CURRENT;
        } else if (ahead == 1) {
            role = WaypointPresentation.Role.NEXT;
        } else if (ahead > 1 && ahead <= group.nextPointCount) {
            role = WaypointPresentation.Role.UPCOMING;
        } else if (index == group.activeRouteIndex - 1) {
            role = WaypointPresentation.Role.PREVIOUS;
        } else {
            role = group.routeView == WaypointRouteView.SETUP ? WaypointPresentation.Role.CONTEXT : WaypointPresentation.Role.HIDDEN;
        }
        int color = role == WaypointPresentation.Role.NEXT ? 0xFF55FF55 : waypoint.color;
        return new WaypointPresentation(role, number, color, style, walls);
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
