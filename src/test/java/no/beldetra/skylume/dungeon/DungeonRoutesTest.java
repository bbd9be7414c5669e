/*
 * Decodes a community route JSON keyed by room name into route packs and checks several things.
 * Each step's actions and target must come out in path order. The route's own form must survive an
 * encode and decode. A bad coordinate must throw. Room-relative points must become world points
 * through the room's values and rotation.
 */
package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Reading community secret-route files and SkyLume's own route files. */
class DungeonRoutesTest {
    /**
     * Two steps for one room: the first has a tnt and a mine before an interact secret, the second
     * ends with an exitroute secret and omits the action arrays altogether, which decode accepts.
     */
    private static final String COMMUNITY = """
            {"Double Diamond": [
              {"locations": [[5,70,5],[15,70,5],[15,70,20]], "etherwarps": [], "mines": [[15,71,12]],
               "interacts": [], "tnts": [[6,70,5]], "enderpearls": [], "enderpearlangles": [],
               "secret": {"type": "interact", "location": [15,70,21]}},
              {"locations": [[15,70,20],[2,70,28]], "secret": {"type": "exitroute", "location": [2,70,29]}}
            ]}""";

    @Test
    void communityStepsKeepPathOrderAndEndWithTheirSecret() {
        // A blank author argument gives the unknown variant, and the room name becomes lowercase
        // with an underscore for the space.
        var pack = DungeonRoutes.decode(COMMUNITY, "  ", "routes.json");
        var route = pack.routes().getFirst();
        assertEquals("double_diamond~unknown", route.id());
        assertEquals("Unknown", route.variant());
        var step = route.steps().getFirst();
        // The tnt at (6,70,5) sits near the path's start and the mine at (15,71,12) further along,
        // so superboom comes before mine even though mines precede tnts in the JSON, and the
        // secret comes last.
        assertEquals(List.of("superboom", "mine", "interact"), step.actions().stream().map(DungeonRoutes.Action::type).toList());
        assertEquals(new DungeonRouteProgress.Target("interact", new DungeonMap.Point(15, 70, 21)), DungeonRouteProgress.target(step));
        // An exitroute secret is reported as target type exit.
        assertEquals("exit", DungeonRouteProgress.target(route.steps().get(1)).type());
    }

    @Test
    void ownFormRoundTripsThroughEncode() {
        // An author name changes the id suffix; decoding the encoded pack with blank author and
        // file name still gives an equal pack, so the encoded form holds the id itself.
        var pack = DungeonRoutes.decode(COMMUNITY, "Quill", "routes.json");
        assertEquals("double_diamond~quill", pack.routes().getFirst().id());
        assertEquals(pack, DungeonRoutes.decode(DungeonRoutes.encode(pack), "", ""));
    }

    @Test
    void aMalformedCoordinateRejectsTheFile() {
        // A location with two numbers instead of three makes decode throw rather than skip the
        // point.
        assertThrows(RuntimeException.class, () -> DungeonRoutes.decode("{\"Room\": [{\"locations\": [[1,2]]}]}", "", ""));
    }

    @Test
    void stepsTurnIntoWorldCoordinatesThroughTheRoomMarker() {
        // With the room's -138, -138 values and NORTH rotation, each relative x and z is
        // subtracted from -138: path (5,70,2) gives (-143,70,-140), action (1,72,3) gives
        // (-139,72,-141), and y is unchanged.
        var room = new DungeonMap.Room(7, List.of(7), "Double Diamond", "NORMAL", DungeonMap.Mark.OPEN,
                DungeonMap.Rotation.NORTH, -138, -138, 5);
        var step = new DungeonRoutes.Step(List.of(new DungeonMap.Point(5, 70, 2)),
                List.of(new DungeonRoutes.Action("bat", new DungeonMap.Point(1, 72, 3))));
        var world = DungeonRoutes.world(step, room);
        assertEquals(new DungeonMap.Point(-143, 70, -140), world.path().getFirst());
        assertEquals(new DungeonMap.Point(-139, 72, -141), world.actions().getFirst().position());
    }
}
