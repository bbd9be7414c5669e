/*
 * Waypoint kinds. PERMANENT waypoints survive disconnects, being reached, and clears that exclude
 * permanent waypoints.
 */
package no.beldetra.skylume.waypoints;

public enum WaypointType {
    PERMANENT,
    TEMPORARY,
    PARTY,
    EVENT
}
