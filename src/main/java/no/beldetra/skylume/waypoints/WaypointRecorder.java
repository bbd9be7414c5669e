/*
 * Records a player's positions into an ordered route and turns the result into a WaypointStore
 * holding one group. start moves from EMPTY to RECORDING, and sample appends points only while
 * RECORDING. pause and resume switch between RECORDING and PAUSED, and stop moves to REVIEW.
 * export works only in REVIEW, and discard returns to EMPTY. points and manualStops are parallel
 * lists that sample, undo and discard keep at equal length.
 */
package no.beldetra.skylume.waypoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class WaypointRecorder {

	public enum State {
		EMPTY,
		RECORDING,
		PAUSED,
		REVIEW
	}

	private final List<WaypointPosition> points = new ArrayList<>();
	/**
	 * Entry i is true when point i was a manual sample or was taken in non-automatic mode; export
	 * uses it to decide which points become path nodes.
	 */
	private final List<Boolean> manualStops = new ArrayList<>();
	private State state = State.EMPTY;
	private String island = "";
	private String message = "";
	private double spacing = 4.0;
	private int capacity = 512;
	private boolean automatic;

	public State state() {
		return state;
	}

	public List<WaypointPosition> points() {
		return List.copyOf(points);
	}

	public String message() {
		return message;
	}

	public String island() {
		return island;
	}

	public double spacing() {
		return spacing;
	}

	public boolean automatic() {
		return automatic;
	}

	public void start(String island, double spacing, boolean automatic, int capacity) {
		if (state != State.EMPTY) {
			throw new IllegalStateException("Save or discard the previous recording first.");
		}
		if (capacity < 1) {
			throw new IllegalArgumentException("No waypoint capacity remaining.");
		}
		this.island = Objects.requireNonNullElse(island, "");
		// Spacing is clamped to 2..16 blocks, so 20 becomes 16; capacity is then capped at 512.
		this.spacing = Math.clamp(spacing, 2.0, 16.0);
		this.automatic = automatic;
		this.capacity = Math.min(512, capacity);
		state = State.RECORDING;
		message = "";
	}

	public void sample(WaypointPosition position, String currentIsland, boolean manual) {
		if (state != State.RECORDING) return;
		// An island change pauses the recording instead of mixing islands, and resume refuses
		// until the player is back on the recorded island.
		if (!island.equals(currentIsland)) {
			pause("Island changed. Review before resuming.");
			return;
		}
		// In non-automatic mode only manual samples are recorded, except the first point, which
		// any sample records.
		if (!manual && !automatic && !points.isEmpty()) return;
		if (points.size() >= capacity) {
			pause("Point limit reached. Stop and review; nothing was discarded.");
			return;
		}
		if (!points.isEmpty()) {
			// Distances are compared squared: with spacing 4, an automatic sample under 4 blocks
			// away (16 squared) is skipped, and a jump of 64 blocks or more (4096 squared) pauses.
			double distance = points.getLast().distanceSquared(position);
			if (distance < 0.01) return;
			if (!manual && distance < spacing * spacing) return;
			if (distance >= 64.0 * 64.0) {
				pause("Large position jump detected. Move back or stop and review.");
				return;
			}
		}
		if (!Double.isFinite(position.x()) || !Double.isFinite(position.y()) || !Double.isFinite(position.z())) return;
		points.add(position);
		manualStops.add(manual || !automatic);
	}

	public void pause(String reason) {
		if (state == State.RECORDING) {
			state = State.PAUSED;
			message = reason;
		}
	}

	public void resume(String currentIsland) {
		if (state != State.PAUSED) return;
		if (!island.equals(currentIsland)) {
			throw new IllegalStateException("Return to the recording's island before resuming.");
		}
		state = State.RECORDING;
		message = "";
	}

	/**
	 * Stopping from RECORDING or PAUSED enters REVIEW; a call in REVIEW leaves it there.
	 */
	public void stop() {
		if (state != State.EMPTY) {
			state = State.REVIEW;
		}
	}

	/**
	 * Works in any state and removes from both lists so they stay aligned.
	 */
	public void undo() {
		if (!points.isEmpty()) {
			points.removeLast();
			manualStops.removeLast();
		}
	}

	public void discard() {
		points.clear();
		manualStops.clear();
		state = State.EMPTY;
		message = "";
	}

	public WaypointStore export(String name, long now) {
		if (state != State.REVIEW || points.isEmpty()) {
			throw new IllegalStateException("Stop and record at least one point before saving.");
		}
		WaypointStore store = new WaypointStore();
		WaypointGroup group = new WaypointGroup(name, true);
		group.island = island;
		group.showRoutePath = true;
		store.groups.add(group);
		if (automatic) group.loopRoute = false;
		for (int i = 0; i < points.size(); i++) {
			Waypoint p = Waypoint.create("Point " + (i + 1), points.get(i), WaypointType.PERMANENT, now);
			if (automatic) {
				// The last point never becomes a path node, so the route ends on a stop; with
				// three automatic non-manual points the names become Path 1, Path 2, Point 3.
				p.pathNode = !manualStops.get(i) && i < points.size() - 1;
				if (p.pathNode) p.name = "Path " + (i + 1);
			}
			p.groupId = group.id;
			p.routeOrder = i;
			p.color = 0x8000FF00;
			p.renderStyle = WaypointRenderStyle.WAYPOINT;
			store.waypoints.add(p);
		}
		return store;
	}
}
