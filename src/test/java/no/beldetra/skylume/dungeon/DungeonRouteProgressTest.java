package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Step, skip, retry and deferred secrets on one route in one room. */
class DungeonRouteProgressTest {
    /**
     * Four steps. Each step's point sits 3 blocks in z before its action point, so the exit point
     * is (30, 70, 12) and its action is at (30, 70, 15).
     */
    private static final DungeonRoutes.Route ROUTE = new DungeonRoutes.Route("museum~quill", "Museum", "Quill", "Quill", "test",
            List.of(step("interact", 4, 70, 4), step("item", 10, 70, 10), step("bat", 20, 75, 20), step("exit", 30, 70, 15)));
    private final DungeonRouteProgress progress = new DungeonRouteProgress();

    private static DungeonRoutes.Step step(String type, double x, double y, double z) {
        return new DungeonRoutes.Step(List.of(new DungeonMap.Point(x, y, z - 3)),
                List.of(new DungeonRoutes.Action(type, new DungeonMap.Point(x, y, z))));
    }

    @Test
    void secretsAdvanceTheRouteOnlyWhenTheyMatchTheStep() {
        // (9, 70, 9) is too far from (4, 70, 4) to count. (12, 70, 13) is close enough to (10, 70,
        // 10).
        progress.event(1, ROUTE, "interact", new DungeonMap.Point(9, 70, 9));
        assertEquals(0, progress.step(1, ROUTE));
        progress.event(1, ROUTE, "interact", new DungeonMap.Point(4, 70, 4));
        assertEquals(1, progress.step(1, ROUTE));
        // An item picked up a few blocks from the marked spot still counts.
        progress.event(1, ROUTE, "item", new DungeonMap.Point(12, 70, 13));
        assertEquals(2, progress.step(1, ROUTE));
        // Another room keeps its own progress.
        assertEquals(0, progress.step(2, ROUTE));
    }

    @Test
    void skippedStepsAreBroughtBackOnceBeforeTheExit() {
        // Moving one step on records step 0 as skipped.
        progress.move(1, ROUTE, 1);
        assertEquals(1, progress.step(1, ROUTE));
        assertEquals(1, progress.skipped(1, ROUTE));
        progress.event(1, ROUTE, "item", new DungeonMap.Point(10, 70, 10));
        // No return to the skipped step before the exit. The bat at (18, 78, 22) then reaches step
        // 3, the exit.
        assertFalse(progress.resumeDeferred(1, ROUTE));
        progress.event(1, ROUTE, "bat", new DungeonMap.Point(18, 78, 22));
        // At the exit step the skipped chest comes back once.
        assertTrue(progress.resumeDeferred(1, ROUTE));
        assertEquals(0, progress.step(1, ROUTE));
        // Moving on from the returned chest goes back to the exit, and it is not offered again.
        progress.move(1, ROUTE, 1);
        assertFalse(progress.resumeDeferred(1, ROUTE));
        assertEquals(3, progress.step(1, ROUTE));
        // Retry brings it back anyway; reaching the exit point then finishes the route.
        progress.retrySkipped(1, ROUTE);
        assertEquals(0, progress.step(1, ROUTE));
        progress.completeSecrets(1, ROUTE);
        progress.position(1, ROUTE, new DungeonMap.Point(30, 70, 16));
        // Step 4 equals the step count, which marks the route as finished.
        assertEquals(4, progress.step(1, ROUTE));
    }
}
