/*
 * Render styles, each carrying a label and whether fill, outline and beacon are drawn.
 */
package no.beldetra.skylume.waypoints;

public enum WaypointRenderStyle {
	WAYPOINT("Box + beacon", true, false, true),
	OUTLINED_WAYPOINT("Outlined box + beacon", true, true, true),
	HIGHLIGHT("Filled box", true, false, false),
	OUTLINED_HIGHLIGHT("Filled box + outline", true, true, false),
	OUTLINE("Outline", false, true, false);

	public final String label;
	public final boolean fill;
	public final boolean outline;
	public final boolean beacon;

	WaypointRenderStyle(String label, boolean fill, boolean outline, boolean beacon) {
		this.label = label;
		this.fill = fill;
		this.outline = outline;
		this.beacon = beacon;
	}

	/**
	 * Cycles in declaration order and wraps from OUTLINE back to WAYPOINT.
	 */
	public WaypointRenderStyle next() {
		return values()[(ordinal() + 1) % values().length];
	}
}
