/*
 * Describes how one waypoint is drawn: its route role, number, colour, style and see-through flag;
 * only HIDDEN is not shown.
 */
package no.beldetra.skylume.waypoints;

public record WaypointPresentation(Role role, int number, int color, WaypointRenderStyle style, boolean throughWalls) {
  public enum Role { NORMAL, HIDDEN, PREVIOUS, CURRENT, NEXT, UPCOMING, CONTEXT }
  public boolean shown() { return role != Role.HIDDEN; }
}
