/*
 * Upper bounds on waypoint and group counts, enforced by WaypointEdits.validate.
 */
package no.beldetra.skylume.waypoints;

public final class WaypointLimits {
  public static final int MAX_WAYPOINTS = 4_096;
  public static final int MAX_GROUPS = 64;
  private WaypointLimits() {}
}
