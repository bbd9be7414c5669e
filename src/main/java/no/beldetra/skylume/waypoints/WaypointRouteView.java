/*
 * Route display modes with labels; next cycles FOLLOW, OVERVIEW, SETUP and wraps back to FOLLOW.
 */
package no.beldetra.skylume.waypoints;

public enum WaypointRouteView {
	FOLLOW("Follow"),
	OVERVIEW("Overview"),
	SETUP("Setup");

	public final String label;

	WaypointRouteView(String label) {
		this.label = label;
	}

	public WaypointRouteView next() {
		return values()[(ordinal() + 1) % values().length];
	}
}
