/*
 * Immutable reading of one dungeon, covering floor, timing, progress counters, puzzle states,
 * roster, server name and whether the player is inside.
 */
package no.beldetra.skylume.dungeon;

import java.util.List;
import java.util.Map;

import no.beldetra.skylume.party.DungeonRosterEntry;

public record DungeonObservation(DungeonFloor floor, Integer elapsedSeconds, Integer completedRooms, Double clearPercent,
								 Double secretsPercent, Integer secrets, Integer crypts, Integer deaths, Integer puzzleCount,
								 Map<String, Puzzle> puzzles, List<DungeonRosterEntry> players, String server, boolean inDungeon) {
	public enum Puzzle { COMPLETE, FAILED, INCOMPLETE }

	/**
	 * Puzzles and players are copied into unmodifiable collections, and a null server becomes
	 * empty text.
	 */
	public DungeonObservation {
		puzzles = Map.copyOf(puzzles);
		players = List.copyOf(players);
		server = server == null ? "" : server;
	}

	/**
	 * Derives inDungeon from the floor being known.
	 */
	public DungeonObservation(DungeonFloor floor, Integer elapsedSeconds, Integer completedRooms, Double clearPercent,
							  Double secretsPercent, Integer secrets, Integer crypts, Integer deaths, Integer puzzleCount,
							  Map<String, Puzzle> puzzles, List<DungeonRosterEntry> players, String server) {
		this(floor, elapsedSeconds, completedRooms, clearPercent, secretsPercent, secrets, crypts, deaths, puzzleCount,
				puzzles, players, server, floor != DungeonFloor.UNKNOWN);
	}

	/**
	 * Copy with a new location, where a blank serverName keeps the current server. Because isBlank
	 * is called on it, serverName must not be null.
	 */
	public DungeonObservation withLocation(boolean dungeon, String serverName) {
		return new DungeonObservation(floor, elapsedSeconds, completedRooms, clearPercent, secretsPercent, secrets, crypts,
				deaths, puzzleCount, puzzles, players, serverName.isBlank() ? server : serverName, dungeon);
	}
}
