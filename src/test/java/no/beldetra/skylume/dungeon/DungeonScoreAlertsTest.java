package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Milestone alerts fire once per upward crossing of 270 and 300. */
class DungeonScoreAlertsTest {
    private final DungeonScoreAlerts alerts = new DungeonScoreAlerts();

    private int at(int projected, long now) {
        // Only the projected score varies. The other parts are zero and the rest is held fixed, so
        // milestones depend on projection and time alone.
        return alerts.update(new DungeonScoreEngine.Result(0, 0, 0, 0, projected, 30, List.of()), now).milestone();
    }

    @Test
    void eachMilestoneFiresOncePerCrossing() {
        assertEquals(0, at(265, 0));
        assertEquals(270, at(272, 1_000));
        assertEquals(0, at(280, 2_000));
        // A dip and return within 10 s of the alert stays quiet, a later one fires again.
        assertEquals(0, at(268, 3_000));
        assertEquals(0, at(271, 4_000));
        assertEquals(0, at(268, 20_000));
        // This alert comes 20 s after the one at 1 s, so it fires again. The return at 4 s was
        // only 3 s after it.
        assertEquals(270, at(271, 21_000));
        // Jumping over 300 reports the higher line.
        assertEquals(300, at(303, 22_000));
        // Staying at or above 300 does not repeat the alert.
        assertEquals(0, at(303, 23_000));
    }

    @Test
    void resetArmsBothMilestonesAgain() {
        // A first reading already over 300 reports only 300, not 270 as well.
        assertEquals(300, at(305, 0));
        alerts.reset();
        assertEquals(300, at(305, 1_000));
    }
}
