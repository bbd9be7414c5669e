package no.beldetra.skylume.party;

/**
 * One player row of the dungeon tab list. A dead row carries no class, so its class is UNKNOWN
 * and its level null.
 */
public record DungeonRosterEntry(String name, DungeonClass dungeonClass, Integer level, boolean dead) {
}
