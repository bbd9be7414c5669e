package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.DungeonRosterEntry;

/** Sidebar, tab-list and action-bar text read by DungeonTextParser. */
class DungeonTextParserTest {

    @Test
    void sidebarAndTabLinesGiveTheRunCounts() {
        var observation = DungeonTextParser.parse(
                List.of("§707/14/26 §8mini42B", " §7⏣ §cThe Catacombs §7(F7)", "Time Elapsed: §a05m 24s", "Cleared: §c45% §8(7)"),
                List.of("§r Secrets Found: §b48", "§r Secrets Found: §b83.3%", "Completed Rooms: §d20", "Crypts: §65",
                        "Team Deaths: §c1", "§r§b§lPuzzles: §f(2)", "Creeper Beams: [§a✔§r]", "Three Weirdos: [§c✖§r] §8(Alex)",
                        "§8[§r§a12§8] §r§bAlex §r§7(§r§fMage §r§fXIV§r§7)", "§8[§r§a7§8] §r§aBea §r§7(§r§cDEAD§r§7)"));
        assertTrue(observation.inDungeon());
        assertEquals(DungeonFloor.F7, observation.floor());
        assertEquals(324, observation.elapsedSeconds());
        assertEquals(45.0, observation.clearPercent());
        assertEquals("mini42B", observation.server());
        assertEquals(48, observation.secrets());
        assertEquals(83.3, observation.secretsPercent());
        assertEquals(20, observation.completedRooms());
        assertEquals(5, observation.crypts());
        assertEquals(1, observation.deaths());
        assertEquals(2, observation.puzzleCount());
        assertEquals(Map.of("Creeper Beams", DungeonObservation.Puzzle.COMPLETE,
                "Three Weirdos", DungeonObservation.Puzzle.FAILED), observation.puzzles());
        assertEquals(List.of(new DungeonRosterEntry("Alex", DungeonClass.MAGE, 14, false),
                new DungeonRosterEntry("Bea", DungeonClass.UNKNOWN, null, true)), observation.players());
    }

    @Test
    void withoutAFloorLineThereIsNoDungeon() {
        assertFalse(DungeonTextParser.parse(List.of("Time Elapsed: 1m"), List.of()).inDungeon());
    }

    @Test
    void durationsReadClockAndUnitFormsAndRejectStrayText() {
        assertEquals(3723, DungeonTextParser.duration("1:02:03"));
        assertEquals(725, DungeonTextParser.duration("12:05"));
        assertEquals(3723, DungeonTextParser.duration("1h 2m 3s"));
        assertNull(DungeonTextParser.duration("2m soon"));
    }

    @Test
    void roomSecretsComeFromTheActionBarAndRejectMisreads() {
        assertEquals(new DungeonTextParser.RoomSecrets(3, 7), DungeonTextParser.roomSecrets("§c1200/1200❤     §73/7 Secrets     §b500/500✎"));
        assertNull(DungeonTextParser.roomSecrets("8/7 Secrets"));
        assertNull(DungeonTextParser.roomSecrets("3/27 Secrets"));
    }
}
