package no.beldetra.skylume.dungeon;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import no.beldetra.skylume.party.DungeonRosterEntry;
import no.beldetra.skylume.party.PartyState;

/**
 * Immutable snapshot of one dungeon run, published by DungeonStateService after every change.
 * Counts are null until the sidebar or tab list has shown them. players is keyed by
 * PartyMember.normalizeName and splits keep the order they were reached in.
 */
public record DungeonState(UUID runId, DungeonFloor floor, Phase phase, boolean connected, long startedAt,
                           int elapsedSeconds, boolean recovered, Integer deaths, Integer secrets,
                           Double secretsPercent, Double clearPercent, Map<String, DungeonObservation.Puzzle> puzzles,
                           PartyState party, DungeonScoreEngine.Result score, Integer finalScore,
                           Map<String, Integer> splits, DungeonMap.Snapshot map, DungeonMap.Room currentRoom,
                           String firstDeath, Map<String, DungeonRosterEntry> players) {

    /**
     * OUTSIDE: no run. WAITING: in the dungeon before Mort's start line. CLEAR and BLOOD: the
     * room-clearing part, BLOOD once the Watcher has let the party pass. BOSS: the boss fight.
     * COMPLETE: the score line has been shown.
     */
    public enum Phase { OUTSIDE, WAITING, CLEAR, BLOOD, BOSS, COMPLETE }

    /** The maps are copied, so later changes in the service do not reach a published snapshot. */
    public DungeonState {
        // Each map must be non-null. LinkedHashMap keeps insertion order, which is how splits stay
        // in the order they were reached.
        puzzles = Collections.unmodifiableMap(new LinkedHashMap<>(puzzles));
        splits = Collections.unmodifiableMap(new LinkedHashMap<>(splits));
        players = Collections.unmodifiableMap(new LinkedHashMap<>(players));
        // Never null afterwards. "" means nobody has died yet.
        firstDeath = firstDeath == null ? "" : firstDeath;
    }

    /** A run is shown while connected in any phase but OUTSIDE, including WAITING and COMPLETE. */
    public boolean visible() {
        // Being disconnected hides the run even if the phase has not been reset.
        return connected && phase != Phase.OUTSIDE;
    }

    /** A run is active between its start and its score line: CLEAR, BLOOD or BOSS. */
    public boolean active() {
        // WAITING and COMPLETE are visible but not active.
        return visible() && (phase == Phase.CLEAR || phase == Phase.BLOOD || phase == Phase.BOSS);
    }
}
