package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The score parts and the projection DungeonScoreEngine works out from a run's counts. */
class DungeonScoreEngineTest {

    @Test
    void aRunBeforeBloodProjectsBloodAndBossRoomsAsDone() {
        // 20 rooms at 80% clear make 25 rooms; blood and boss are projected, so 22 of 25 count.
        var score = DungeonScoreEngine.calculate(new DungeonScoreEngine.Inputs(DungeonFloor.F7, 20, 80.0, 50.0,
                3, 1, 2, 900, true, false, true, false, false, false, false));
        assertEquals(25, score.estimatedRooms());
        // 20 + floor(80 * 22 / 25) - 10 (one puzzle) - 3 (two deaths, one halved by the Spirit pet)
        assertEquals(77, score.skill());
        // floor(60 * 22 / 25) + 40 * 50% of the 100% needed on F7
        assertEquals(72, score.exploration());
        // 900 s is 7.14% over F7's 840 s limit: 100 - 3.57, rounded down
        assertEquals(96, score.time());
        assertEquals(5, score.bonus());
        assertEquals(250, score.projected());
        assertTrue(score.complete());
    }

    @Test
    void theEntranceCountsSeventyPercentAndMissingCountsAreNamed() {
        var score = DungeonScoreEngine.calculate(new DungeonScoreEngine.Inputs(DungeonFloor.E, 10, 100.0, 30.0,
                null, 0, 0, null, null, null, false, false, false, true, true));
        assertEquals(70, score.skill());
        assertEquals(70, score.exploration());
        assertEquals(70, score.time());
        assertFalse(score.complete());
        assertEquals(List.of("crypts", "run timer", "mayor"), score.unknown());
    }

    @Test
    void timeLossCountsDownToTheNextLostPointAndStopsAtZero() {
        assertEquals(841 - 324, DungeonScoreEngine.secondsUntilTimeLoss(324, DungeonFloor.F7));
        // Past 20% over a point goes every 4% of the limit: 89 from 1009 s, 88 from 1042 s.
        assertEquals(32, DungeonScoreEngine.secondsUntilTimeLoss(1010, DungeonFloor.F7));
        assertEquals(-1, DungeonScoreEngine.secondsUntilTimeLoss(100_000, DungeonFloor.F7));
        assertEquals(-1, DungeonScoreEngine.secondsUntilTimeLoss(0, DungeonFloor.UNKNOWN));
    }
}
