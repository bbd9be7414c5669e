/*
 * Derives drawable route data from a snapshot. guides gives each followed route group's next
 * target, and prepare gives line segments between consecutive points. Both skip groups by route,
 * visibility and view flags and take visible members sorted by routeOrder through members. Both
 * add 0.5 to block coordinates to reach the block centre.
 */
package no.beldetra.skylume.waypoints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class WaypointRouteGeometry {

	public record Guide(WaypointPosition target, String island, String zone, boolean walls, boolean start) {
	}

	public static List<Guide> guides(WaypointSnapshot snapshot) {
		List<Guide> result = new ArrayList<>();
		for (WaypointGroup group : snapshot.groups()) {
			if (!group.route || !group.visible || group.routeCompleted || group.routeView != WaypointRouteView.FOLLOW) continue;
			List<Waypoint> points = members(snapshot, group);
			// Guides are produced only for routes containing at least one path node.
			if (points.stream().noneMatch(Waypoint::isPathNode)) continue;
			// The target is the first member whose routeOrder is at or after activeRouteIndex; if
			// the index is past every member, the group gets no guide.
			Waypoint target = points.stream()
					.filter(p -> p.routeOrder >= group.activeRouteIndex)
					.findFirst().orElse(null);
			if (target == null) continue;
			// Island and zone come from the group unless the group's island is blank, in which
			// case the target's own values are used.
			result.add(new Guide(
					new WaypointPosition(target.x + 0.5, target.y + 0.5, target.z + 0.5),
					group.island.isBlank() ? target.island : group.island,
					group.island.isBlank() ? target.zoneKey : group.zoneKey,
					group.renderThroughWalls && target.throughWalls,
					group.activeRouteIndex == 0));
		}
		return List.copyOf(result);
	}

	private static List<Waypoint> members(WaypointSnapshot snapshot, WaypointGroup group) {
		return snapshot.waypoints().stream()
				.filter(p -> p.visible && p.groupId.equals(group.id))
				.sorted(Comparator.comparingInt(p -> p.routeOrder))
				.toList();
	}

	public record Segment(
			WaypointPosition from,
			WaypointPosition to,
			String island,
			String zone,
			boolean walls,
			boolean guidance
	) {
	}

	private WaypointRouteGeometry() {
	}

	public static List<Segment> prepare(WaypointSnapshot snapshot) {
		List<Segment> result = new ArrayList<>();
		for (WaypointGroup group : snapshot.groups()) {
			// Because && binds tighter than ||, completed groups are skipped only in FOLLOW view.
			if (!group.route || !group.visible || group.routeCompleted && group.routeView == WaypointRouteView.FOLLOW) continue;
			List<Waypoint> points = members(snapshot, group);
		if (points.size() < 2) continue;
		boolean walking = points.stream().anyMatch(Waypoint::isPathNode);
		// goal is the routeOrder of the first non-path stop at or after the active index, or
		// Integer.MAX_VALUE if there is none.
		int goal = points.stream().filter(p -> !p.isPathNode() && p.routeOrder >= group.activeRouteIndex)
				.mapToInt(p -> p.routeOrder).findFirst().orElse(Integer.MAX_VALUE);
		// Loop routes run one extra step, and the modulo closes the route from the last point back
		// to the first.
		for (int i = 0; i < points.size() - (group.loopRoute ? 0 : 1); i++) {
				Waypoint a = points.get(i);
				Waypoint b = points.get((i + 1) % points.size());
				boolean setup = !group.routeCompleted && group.routeView == WaypointRouteView.SETUP
						&& snapshot.presentation(a).role() == WaypointPresentation.Role.CURRENT;
				// In FOLLOW with path nodes, only segments from the active index up to the goal
				// are drawn, and b after a excludes the loop's closing segment; with active 2 and
				// goal 5, segments start at orders 2, 3 and 4.
				if (!(walking && group.routeView == WaypointRouteView.FOLLOW
						? a.routeOrder >= group.activeRouteIndex && a.routeOrder < goal && b.routeOrder > a.routeOrder
						: setup || group.showRoutePath)) {
					continue;
				}
				// Setup segments start at eye height above the block, 2.27 when sneaking and 2.62
				// otherwise.
				double eye = setup ? (group.setupSneaking ? 2.27 : 2.62) : 0.5;
				WaypointPosition start = new WaypointPosition(a.x + 0.5, a.y + eye, a.z + 0.5);
				WaypointPosition end = new WaypointPosition(b.x + 0.5, b.y + 0.5, b.z + 0.5);
				if (start.distanceSquared(end) < 0.0001) continue;
				result.add(new Segment(
						start,
						end,
						group.island,
						group.zoneKey,
						group.renderThroughWalls && a.throughWalls && b.throughWalls,
						setup));
			}
		}
		return List.copyOf(result);
	}
}
