package no.beldetra.skylume.waypoints;

/**
 * Where a waypoint came from; part of the default dedupe key for shared waypoints.
 */
public enum WaypointSource {
    MANUAL,
    CHAT,
    PARTY,
    FISHING_BOSS,
    VANQUISHER,
    EVENT,
    IMPORT,
    /** The item locator's session target; never saved or exported. */
    LOCATOR
}
