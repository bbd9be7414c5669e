package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The score parts and the projection DungeonScoreEngine works out from a run's counts. */
class DungeonScoreEngineTest {

    @Test
    void theEntranceCountsSeventyPercentAPuzzleLeftCostsTenAndMissingCountsAreNamed() {
        var score = DungeonScoreEngine.calculate(new DungeonScoreEngine.Inputs(DungeonFloor.E, 10, 100.0, 30.0,
                null, 1, 0, null, null, null, false, false, false, true, true));
        // (20 + 80 - 10) * 0.7
        assertEquals(63, score.skill());
        // On the entrance floor each part is scaled by 0.7, so a full 100 becomes 70.
        assertEquals(70, score.exploration());
        assertEquals(70, score.time());
        assertFalse(score.complete());
        // Each null count is named, in this order. Any unknown makes the score incomplete.
        assertEquals(List.of("crypts", "run timer", "mayor"), score.unknown());
    }

    @Test
    void timeLossCountsDownToTheNextLostPointAndStopsAtZero() {
        // Past 20% over a point goes every 4% of the limit: 89 from 1009 s, 88 from 1042 s.
        assertEquals(32, DungeonScoreEngine.secondsUntilTimeLoss(1010, DungeonFloor.F7));
        // A time past every lost point, and a floor with no known limit, both give -1 rather than
        // a countdown.
        assertEquals(-1, DungeonScoreEngine.secondsUntilTimeLoss(100_000, DungeonFloor.F7));
        assertEquals(-1, DungeonScoreEngine.secondsUntilTimeLoss(0, DungeonFloor.UNKNOWN));
    }
}
