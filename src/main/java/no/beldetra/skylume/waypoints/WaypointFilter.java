package no.beldetra.skylume.waypoints;

/**
 * Manager list filters; WaypointSnapshot.filtered switches over every constant, and the manager
 * cycles them in declaration order.
 */
public enum WaypointFilter {
    /**
     * A new constant needs a case in filtered and changes the cycle.
     */
    ALL,
    VISIBLE,
    PERMANENT,
    TEMPORARY,
    PARTY,
    EVENT,
    ROUTES
}
