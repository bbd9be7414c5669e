/*
 * Route-following options whose compact constructor clamps radius to 1..10 and turns a NaN or
 * infinite radius into 2.0.
 */
package no.beldetra.skylume.waypoints;

public record WaypointRouteOptions(
		boolean allowSkipping,
		boolean allowBackwards,
		double radius,
		boolean enabled
) {

	public static final WaypointRouteOptions DEFAULT = new WaypointRouteOptions(true, true, 2.0, true);

	public WaypointRouteOptions {
		radius = Double.isFinite(radius) ? Math.clamp(radius, 1.0, 10.0) : 2.0;
	}
}
