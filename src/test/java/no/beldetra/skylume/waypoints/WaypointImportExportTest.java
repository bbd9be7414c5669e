/*
 * Exports two stops of one route in the clipboard text form and reads it back with
 * WaypointTransfer, checking that the route lines come back as a single looping route group that
 * holds the waypoints.
 */
package no.beldetra.skylume.waypoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The legacy SKYLUME-WAYPOINTS-1 clipboard text. */
class WaypointImportExportTest {
    @Test
    void transferReadsLegacyRouteLinesAsALoopingRoute() {
        Waypoint first = Waypoint.create("A", new WaypointPosition(0, 64, 0), WaypointType.PERMANENT, 1L);
        Waypoint second = Waypoint.create("B", new WaypointPosition(5, 64, 0), WaypointType.PERMANENT, 1L);
        // The chained assignment gives both waypoints the same group id, and routeOrder 0 and 1
        // make them two stops of one route.
        first.groupId = second.groupId = "route";
        first.routeOrder = 0;
        second.routeOrder = 1;

        // The whole trip is exportText followed by WaypointTransfer.read.
        WaypointStore store = WaypointTransfer.read(WaypointImportExport.exportText(List.of(first, second)), 9L, "", false, false);

        assertEquals(1, store.groups.size());
        // The read group is marked both as a route and as looping.
        assertTrue(store.groups.getFirst().route && store.groups.getFirst().loopRoute);
        // The second waypoint points at that group by the group's id.
        assertEquals(store.groups.getFirst().id, store.waypoints.get(1).groupId);
    }
}
