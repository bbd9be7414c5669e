/*
 * Exercises WaypointService through its snapshot: route stepping with and without looping, the
 * route stop shown when orders have gaps, committing an editor draft against the store it was made
 * from, and session waypoints that stay out of undo. The clock is an array cell so tests can
 * change the time the service sees, and each helper reads results back through snapshot() or
 * exportStore().
 */
package no.beldetra.skylume.waypoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import no.beldetra.skylume.state.ClientThreadExecutor;

import org.junit.jupiter.api.Test;

/** Route steps, editor commits and session waypoints in WaypointService. */
class WaypointServiceTest {
    private final long[] now = {100_000L};
    /**
     * The tests read snapshot() straight after each call, so they count on this executor applying
     * each change before the call returns.
     */
    private final WaypointService service = new WaypointService(ClientThreadExecutor.direct(), () -> now[0]);

    private Waypoint add(String name, WaypointType type, double x) {
        Waypoint waypoint = Waypoint.create(name, new WaypointPosition(x, 64, 0), type, now[0]);
        service.add(waypoint);
        // Returns the waypoint as the service holds it, not the argument, so later calls use its
        // id from the snapshot.
        return service.snapshot().waypoints().getLast();
    }

    private List<String> names() {
        return service.snapshot().waypoints().stream().map(value -> value.name).toList();
    }

    @Test
    void routeStepsWrapWhenLoopingAndCompleteOtherwise() {
        // createGroup returns the new group's id; the route tests pass true here.
        String route = service.createGroup("Loop", true);
        for (int i = 0; i < 2; i++) {
            Waypoint point = add("P" + i, WaypointType.PERMANENT, i * 10);
            // The third argument is the stop's route order, here 0 and 1.
            service.assignToGroup(point.id, route, i);
        }

        service.advanceRoute(route);
        // On a looping two-stop route, two steps go 0 to 1 and back to 0, and the route is not
        // completed.
        service.advanceRoute(route);
        assertEquals(0, group(route).activeRouteIndex);
        assertFalse(group(route).routeCompleted);

        service.updateGroup(route, value -> value.loopRoute = false);
        service.advanceRoute(route);
        // Without looping, the first step reaches index 1 and the second runs past the end,
        // marking the route completed and hiding every waypoint.
        service.advanceRoute(route);
        assertTrue(group(route).routeCompleted);
        assertTrue(service.snapshot().waypoints().stream().noneMatch(value -> value.visible));

        // Stepping back from a completed route returns to the last stop, index 1, and shows only
        // it.
        service.previousRoute(route);
        assertEquals(1, group(route).activeRouteIndex);
        assertEquals(List.of("P1"), service.snapshot().waypoints().stream().filter(value -> value.visible).map(value -> value.name).toList());
    }

    @Test
    void anEditedStopInARouteWithGapsInItsOrderIsShownByItsPlaceInTheRoute() {
        String route = service.createGroup("Gaps", true);
        // Route orders 0 and 5 leave a gap in the order numbers.
        for (int i = 0; i < 2; i++) service.assignToGroup(add("P" + i, WaypointType.PERMANENT, i * 10).id, route, i * 5);
        // One step makes the second stop, order 5, the active one.
        service.advanceRoute(route);
        Waypoint active = service.snapshot().waypoints().get(1);

        service.update(active.id, value -> value.name = "Renamed");
        // After the edit the renamed stop is still the only one shown, so the active stop is found
        // by its place in the route, not by its order number.
        assertEquals(List.of("Renamed"), service.snapshot().waypoints().stream().filter(value -> value.visible).map(value -> value.name).toList());
    }

    private WaypointGroup group(String id) {
        return service.snapshot().groups().stream().filter(value -> value.id.equals(id)).findFirst().orElseThrow();
    }

    @Test
    void editorCommitAppliesTheDraftAndRefusesAConflict() {
        Waypoint added = add("Old", WaypointType.PERMANENT, 0);
        WaypointStore base = service.exportStore();
        WaypointStore draft = renamed(base, "Draft");

        service.update(added.id, value -> value.name = "Live");
        // The base was exported before the live rename, so committing a draft made from it throws
        // IllegalArgumentException and the live name stays.
        assertThrows(IllegalArgumentException.class, () -> service.commitEdit(base, draft));
        assertEquals(List.of("Live"), names());

        // A draft made from the current store commits.
        service.commitEdit(service.exportStore(), renamed(service.exportStore(), "Draft"));
        assertEquals(List.of("Draft"), names());
        // One undo reverts the whole commit.
        service.undo();
        assertEquals(List.of("Live"), names());
    }

    private static WaypointStore renamed(WaypointStore store, String name) {
        // The helper renames the first waypoint of store.copy() and returns that copy.
        WaypointStore draft = store.copy();
        draft.waypoints.getFirst().name = name;
        return draft;
    }

    @Test
    void sessionWaypointKeepsItsIdAndIsNotTheUndoTarget() {
        add("Manual", WaypointType.PERMANENT, 0);
        Waypoint locator = Waypoint.create("Chest", new WaypointPosition(3, 64, 3), WaypointType.TEMPORARY, now[0]);
        locator.source = WaypointSource.LOCATOR;

        service.addSession(locator);
        // Undo removes the manual waypoint rather than the session one, which keeps its original
        // id.
        service.undo();
        assertEquals(List.of(locator.id), service.snapshot().waypoints().stream().map(value -> value.id).toList());

        // dismissSession takes the session waypoint away, leaving no waypoints.
        service.dismissSession(locator.id);
        assertTrue(names().isEmpty());
    }
}
