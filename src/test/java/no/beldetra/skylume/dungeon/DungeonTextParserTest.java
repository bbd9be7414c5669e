/*
 * Feeds sidebar and tab-list lines to parse and single strings to duration and roomSecrets. It
 * then checks the puzzle map, the dead roster entry, the in-dungeon flag, clock parsing and the
 * refusal of impossible secret counts.
 */
package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.DungeonRosterEntry;

/** Sidebar, tab-list and action-bar text read by DungeonTextParser. */
class DungeonTextParserTest {

    @Test
    void failedPuzzlesAndDeadPlayersAreReadThroughFormattingCodes() {
        // The sidebar floor line marks the run, while the tab lines carry a failed puzzle and a
        // dead player, each wrapped in formatting codes that must not block the match.
        var observation = DungeonTextParser.parse(List.of(" §7⏣ §cThe Catacombs §7(F7)"),
                List.of("Three Weirdos: [§c✖§r] §8(Alex)", "§8[§r§a7§8] §r§aBea §r§7(§r§cDEAD§r§7)"));
        assertEquals(Map.of("Three Weirdos", DungeonObservation.Puzzle.FAILED), observation.puzzles());
        assertEquals(List.of(new DungeonRosterEntry("Bea", DungeonClass.UNKNOWN, null, true)), observation.players());
    }

    @Test
    void withoutAFloorLineThereIsNoDungeon() {
        assertFalse(DungeonTextParser.parse(List.of("Time Elapsed: 1m"), List.of()).inDungeon());
    }

    @Test
    void durationsReadClockFormsAndRejectStrayText() {
        // 1:02:03 reads as 3600 + 120 + 3 = 3723 seconds and 12:05 as 720 + 5 = 725, while text
        // with letters gives null.
        assertEquals(3723, DungeonTextParser.duration("1:02:03"));
        assertEquals(725, DungeonTextParser.duration("12:05"));
        assertNull(DungeonTextParser.duration("2m soon"));
    }

    @Test
    void misreadRoomSecretCountsAreRejected() {
        // A count above its total, and the 3/27 form, both give null rather than a number.
        assertNull(DungeonTextParser.roomSecrets("8/7 Secrets"));
        assertNull(DungeonTextParser.roomSecrets("3/27 Secrets"));
    }
}
