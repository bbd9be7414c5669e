/*
 * Static helpers for route groups in a WaypointStore. members sorts a group's points by
 * routeOrder. reverse and rotate use it to renumber routeOrder on the store returned by
 * input.copy(). Other helpers measure route length, find the nearest visible point, parse pasted
 * coordinates and count coinciding points.
 */
package no.beldetra.skylume.waypoints;

import java.util.Comparator;
import java.util.List;

public final class WaypointRouteTools {

	private WaypointRouteTools() {
	}

	public static List<Waypoint> members(WaypointStore store, String groupId) {
		return store.waypoints.stream()
				.filter(p -> p.groupId.equals(groupId))
				.sorted(Comparator.comparingInt(p -> p.routeOrder))
				.toList();
	}

	public static double length(List<Waypoint> points, boolean loop) {
		double length = 0.0;
		for (int i = 1; i < points.size(); i++) length += distance(points.get(i - 1), points.get(i));
		// A loop adds the closing leg; zero or one point gives length 0.
		if (loop && points.size() > 1) length += distance(points.getLast(), points.getFirst());
		return length;
	}

	public static double distance(Waypoint a, Waypoint b) {
		return Math.sqrt(a.position().distanceSquared(b.position()));
	}

	public static String nearest(List<Waypoint> points, WaypointPosition player, String preferred) {
		String id = "";
		double best = Double.POSITIVE_INFINITY;
		for (Waypoint point : points) {
			if (!point.visible) continue;
			double d = player.distanceSquared(new WaypointPosition(point.x + 0.5, point.y + 0.5, point.z + 0.5));
			// A distance within 1e-8 of the best counts as a tie, which goes to the preferred id;
			// otherwise the earlier point keeps it. The result is empty when no point is visible.
			if (d + 1.0e-8 < best || Math.abs(d - best) < 1.0e-8 && point.id.equals(preferred)) {
				best = d;
				id = point.id;
			}
		}
		return id;
	}

	public static WaypointStore reverse(WaypointStore input, String groupId) {
		WaypointStore result = input.copy();
		List<Waypoint> points = members(result, groupId);
		// With four points the orders become 3, 2, 1, 0.
		for (int i = 0; i < points.size(); i++) points.get(i).routeOrder = points.size() - 1 - i;
		return result;
	}

	public static WaypointStore rotate(WaypointStore input, String groupId, String firstId) {
		WaypointStore result = input.copy();
		List<Waypoint> points = members(result, groupId);
		int first = -1;
		// Without a break, the last point matching firstId is used.
		for (int i = 0; i < points.size(); i++) if (points.get(i).id.equals(firstId)) first = i;
		if (first < 0) throw new IllegalArgumentException("Select a point in this route first.");
		// floorMod keeps orders non-negative: five points with first at index 2 become 3, 4, 0, 1,
		// 2.
		for (int i = 0; i < points.size(); i++) points.get(i).routeOrder = Math.floorMod(i - first, points.size());
		return result;
	}

	public static WaypointPosition parseCoordinates(String input) {
		// Whitespace and commas both separate values, so "10, 64 -3" yields three parts.
		String[] parts = input.strip().split("[\\s,]+");
		if (parts.length != 3) throw new IllegalArgumentException("Paste exactly three coordinates: X Y Z.");
		double[] xyz = new double[3];
		for (int i = 0; i < 3; i++) {
			xyz[i] = Double.parseDouble(parts[i]);
			if (!Double.isFinite(xyz[i]) || Math.abs(xyz[i]) > 30_000_000) {
				throw new IllegalArgumentException("Coordinates must be finite and within the world border.");
			}
		}
		return new WaypointPosition(xyz[0], xyz[1], xyz[2]);
	}

	public static int overlappingPairs(List<Waypoint> points) {
		int count = 0;
		for (int i = 0; i < points.size(); i++) for (int j = i + 1; j < points.size(); j++) {
			// Each pair closer than 0.1 block (0.01 squared) counts once.
			if (points.get(i).position().distanceSquared(points.get(j).position()) < 0.01) count++;
		}
		return count;
	}
}
