/*
 * Tracks one dungeon run at a time by merging three inputs into the same mutable fields:
 * scoreboard and tab observations through observe, chat lines through message, and player
 * coordinates through position. Every entry point ends in publish, which rebuilds the DungeonState
 * snapshot and its score from the current fields, so readers only see the last published state.
 * Run time is kept as elapsedBase plus whole seconds since observedAt, read from the injected
 * millisecond clock. disconnect freezes that time, and a later observe may resume the same run.
 * message does nothing until an observe has marked the service connected.
 */
package no.beldetra.skylume.dungeon;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.beldetra.skylume.party.DungeonRosterEntry;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.party.PartyStateService;

public final class DungeonStateService {

    /**
     * All chat patterns run against text already passed through DungeonTextParser.clean.
     * Player-name groups accept 3 to 16 letters, digits or underscores, and SCORE takes one to
     * three digits and ignores any trailing text.
     */
    private static final Pattern SCORE = Pattern.compile("^Team Score: ([0-9]{1,3})(?: .*)?$");
    private static final Pattern DEATH = Pattern.compile("^☠ (You|[A-Za-z0-9_]{3,16}) (.+)$");
    private static final Pattern PARTY_BONUS = Pattern.compile("^Party > (?:\\[[^]]+] )?([A-Za-z0-9_]{3,16}): (.+)$");
    private static final Pattern BONUS = Pattern.compile("(?i)^(Mimic|Prince|Bat) (?:dead|killed|slain)[!.]?$");
    private static final Pattern BOSS = Pattern.compile("^\\[BOSS] (Bonzo|Scarf|The Professor|Thorn|Livid|Sadan|Maxor|Storm|Goldor|Necron|Wither King): .+$");
    private static final Pattern FINISH_TIME = Pattern.compile("^☠ Defeated .+ in (.+)$");

    private final LongSupplier clock;
    private final PartyStateService party;
    private UUID runId = UUID.randomUUID();
    private DungeonFloor floor = DungeonFloor.UNKNOWN;
    private DungeonState.Phase phase = DungeonState.Phase.OUTSIDE;
    private boolean connected;
    private boolean recovered;
    private boolean blood;
    private boolean mimic;
    private boolean prince;
    private boolean bat;
    private boolean zeroDeathsObserved;
    private Boolean paul;
    private Boolean spirit;
    private long startedAt;
    private long observedAt;
    private long disconnectedAt;
    private long watcherAt;
    private int elapsedBase;
    /**
     * Deaths counted from chat, seeded with the first scoreboard count of the run so both sources
     * can be combined with max.
     */
    private int chatDeaths;
    /**
     * Last timer value read from the scoreboard; a change re-anchors the local timer, and a drop
     * of more than 10 seconds starts a new run.
     */
    private Integer lastServerElapsed;
    private Integer completed;
    private Integer crypts;
    private Integer deaths;
    private Integer secrets;
    private Integer puzzleCount;
    private Integer finalScore;
    private Double clear;
    private Double secretPercent;
    private String server = "";
    private String firstDeath = "";
    private Map<String, DungeonObservation.Puzzle> puzzles = Map.of();
    private Map<String, DungeonRosterEntry> players = Map.of();
    /**
     * Normalized name mapped to the clock time until which that player's roster entry is forced to
     * the dead flag, even if the tab list still shows them alive.
     */
    private final Map<String, Long> ghostUntil = new HashMap<>();
    /**
     * Insertion order keeps splits in the order they were reached; putIfAbsent keeps the first
     * time for each name, and only Finished is ever overwritten.
     */
    private final Map<String, Integer> splits = new LinkedHashMap<>();
    private final Set<String> bonusMessages = new HashSet<>();
    private final DungeonMap map = new DungeonMap();
    /**
     * Index into the map snapshot, or -1 when there is no current tile (outside, boss, complete or
     * disconnected).
     */
    private int currentTile = -1;
    private DungeonState snapshot;

    /**
     * Publishing here makes snapshot non-null before enterBoss, position or mimicKilled read it.
     */
    public DungeonStateService(PartyStateService party, LongSupplier clock) {
        this.party = party;
        this.clock = clock;
        publish();
    }

    public DungeonMap map() {
        return map;
    }

    public DungeonState snapshot() {
        return snapshot;
    }

    public void observe(DungeonObservation o) {
        long now = clock.getAsLong();
        // Leaving fires once; later non-dungeon observations do nothing because connected is
        // already false.
        if (!o.inDungeon()) {
            if (connected) {
                leave();
            }
            return;
        }
        boolean compatibleFloor = floor == o.floor() || floor == DungeonFloor.UNKNOWN || o.floor() == DungeonFloor.UNKNOWN;
        // Resume needs a reconnect to the same known server within 180 seconds, a compatible
        // floor, an unfinished run, and a timer at most 3 seconds behind the frozen base. Example:
        // frozen at 300, scoreboard 298 resumes; 296 does not.
        boolean resume = !connected && compatibleFloor && disconnectedAt > 0
                && now - disconnectedAt < 180_000
                && !server.isBlank()
                && server.equals(o.server())
                && phase != DungeonState.Phase.COMPLETE
                && (o.elapsedSeconds() == null || o.elapsedSeconds() >= elapsedBase - 3);
        // Example of the timer test: last value 120, new value 105 gives 105 + 10 < 120, so a new
        // run starts. An UNKNOWN floor on either side never forces a reset by itself.
        boolean reset = !compatibleFloor || phase == DungeonState.Phase.OUTSIDE
                || !connected && !resume
                || !server.isBlank() && !o.server().isBlank() && !server.equals(o.server())
                || o.elapsedSeconds() != null && lastServerElapsed != null && o.elapsedSeconds() + 10 < lastServerElapsed;
        if (reset) {
            newRun(o.floor(), now);
        } else if (o.floor() != DungeonFloor.UNKNOWN) {
            floor = o.floor();
        }
        if (resume) {
            recovered = true;
        }
        connected = true;
        if (!o.server().isBlank()) {
            server = o.server();
        }
        if (o.elapsedSeconds() != null && phase != DungeonState.Phase.COMPLETE) {
            // Re-anchoring only on a changed value lets the local second counter run between
            // scoreboard updates; max stops the shown time from stepping back when the scoreboard
            // lags.
            if (lastServerElapsed == null || !lastServerElapsed.equals(o.elapsedSeconds())) {
                elapsedBase = Math.max(elapsed(), o.elapsedSeconds());
                observedAt = now;
                lastServerElapsed = o.elapsedSeconds();
            }
            // A running timer while still WAITING means the start message was missed. The start is
            // backdated by elapsedBase, and the run counts as recovered only when more than 3
            // seconds had passed.
            if (phase == DungeonState.Phase.WAITING && elapsedBase > 0) {
                phase = DungeonState.Phase.CLEAR;
                startedAt = now - elapsedBase * 1000L;
                recovered = elapsedBase > 3;
            }
        }
        if (o.completedRooms() != null) {
            completed = o.completedRooms();
        }
        if (o.clearPercent() != null) {
            clear = o.clearPercent();
        }
        if (o.secretsPercent() != null) {
            secretPercent = o.secretsPercent();
        }
        if (o.secrets() != null) {
            secrets = o.secrets();
        }
        if (o.crypts() != null) {
            crypts = o.crypts();
        }
        if (o.deaths() != null) {
            // The first count of the run seeds chatDeaths, so chat deaths are added on top of it
            // instead of being counted twice.
            if (deaths == null) {
                chatDeaths = o.deaths();
            }
            deaths = Math.max(o.deaths(), chatDeaths);
            if (deaths == 0) {
                zeroDeathsObserved = true;
            }
        }
        if (o.puzzleCount() != null) {
            puzzleCount = o.puzzleCount();
        }
        // Keeps the previous puzzle list on frames whose tab shows none, unless the run is known
        // to have zero puzzles.
        if (!o.puzzles().isEmpty() || Objects.equals(puzzleCount, 0)) {
            puzzles = o.puzzles();
        }
        // The party sees the full roster, but only party members are stored here, keyed by
        // normalized name; a recent chat death keeps an entry flagged for two seconds.
        party.observeDungeonRoster(o.players());
        Map<String, DungeonRosterEntry> observedPlayers = new LinkedHashMap<>();
        for (DungeonRosterEntry player : o.players()) {
            if (party.snapshot().member(player.name()).isPresent()) {
                String key = PartyMember.normalizeName(player.name());
                observedPlayers.put(key, ghostUntil.getOrDefault(key, 0L) > now && !player.dead()
                        ? new DungeonRosterEntry(player.name(), player.dungeonClass(), player.level(), true)
                        : player);
            }
        }
        players = Collections.unmodifiableMap(observedPlayers);
        tick();
    }

    /**
     * Clears every per-run field. paul is left as it is, and server is refilled by observe after
     * this returns.
     */
    private void newRun(DungeonFloor next, long now) {
        runId = UUID.randomUUID();
        floor = next;
        phase = DungeonState.Phase.WAITING;
        observedAt = now;
        startedAt = now;
        chatDeaths = 0;
        elapsedBase = 0;
        watcherAt = 0;
        disconnectedAt = 0;
        lastServerElapsed = null;
        zeroDeathsObserved = false;
        bat = false;
        prince = false;
        mimic = false;
        blood = false;
        recovered = false;
        players = Map.of();
        spirit = null;
        finalScore = null;
        puzzleCount = null;
        secrets = null;
        deaths = null;
        crypts = null;
        completed = null;
        secretPercent = null;
        clear = null;
        server = "";
        firstDeath = "";
        puzzles = Map.of();
        splits.clear();
        bonusMessages.clear();
        map.reset();
        currentTile = -1;
        ghostUntil.clear();
        party.clearActiveClasses();
    }

    public void message(String raw, String localName) {
        if (!connected) {
            return;
        }
        var text = DungeonTextParser.clean(raw);
        long now = clock.getAsLong();
        var m = FINISH_TIME.matcher(text);
        // The finish line's duration replaces the locally counted time and the Finished split,
        // because it arrives after SCORE has frozen the run.
        if (phase == DungeonState.Phase.COMPLETE && m.matches()) {
            var seconds = DungeonTextParser.duration(m.group(1));
            if (seconds != null) {
                elapsedBase = seconds;
                observedAt = now;
                splits.put("Finished", seconds);
                publish();
            }
            return;
        }
        // Mort's line marks the start. Coming from COMPLETE it first opens a new run on the same
        // floor, so back-to-back runs get fresh counters and zero deaths.
        if (text.equals("[NPC] Mort: You should find it useful if you get lost.")) {
            if (phase == DungeonState.Phase.COMPLETE) {
                newRun(floor, now);
            }
            if (phase == DungeonState.Phase.WAITING) {
                phase = DungeonState.Phase.CLEAR;
                observedAt = now;
                startedAt = now;
                elapsedBase = 0;
                recovered = false;
                deaths = 0;
                zeroDeathsObserved = true;
            }
        }
        // Before the start or after the score, only the two checks above apply.
        if (phase == DungeonState.Phase.WAITING || phase == DungeonState.Phase.COMPLETE) {
            publish();
            return;
        }
        // The Watcher line records the Blood split now; the blood flag itself is set by tick 5.5
        // seconds later.
        if (text.equals("[BOSS] The Watcher: You have proven yourself. You may pass.")) {
            watcherAt = now + 5_500;
            splits.putIfAbsent("Blood", elapsed());
            phase = DungeonState.Phase.BLOOD;
        }
        m = BOSS.matcher(text);
        if (m.matches()) {
            enterBoss(m.group(1));
        }
        m = SCORE.matcher(text);
        // The score line ends the run: elapsed is frozen into elapsedBase and COMPLETE stops
        // elapsed() from advancing.
        if (m.matches()) {
            finalScore = Integer.parseInt(m.group(1));
            elapsedBase = elapsed();
            observedAt = now;
            phase = DungeonState.Phase.COMPLETE;
            splits.putIfAbsent("Finished", elapsedBase);
            currentTile = -1;
        }
        m = DEATH.matcher(text);
        if (m.matches()) {
            // Only the local player or a party member counts. Example: scoreboard said 2,
            // chatDeaths was seeded to 2, one chat death gives 3.
            var who = m.group(1).equals("You") ? localName : m.group(1);
            if (party.snapshot().member(who).isPresent() || who.equalsIgnoreCase(localName)) {
                chatDeaths++;
                deaths = Math.max(deaths == null ? 0 : deaths, chatDeaths);
                var key = PartyMember.normalizeName(who);
                ghostUntil.put(key, now + 2_000);
                var entry = players.get(key);
                if (entry != null) {
                    var updated = new LinkedHashMap<>(players);
                    updated.put(key, new DungeonRosterEntry(entry.name(), entry.dungeonClass(), entry.level(), true));
                    players = Collections.unmodifiableMap(updated);
                }
                // A first death is named only when the run was seen at zero deaths, so joining
                // mid-run does not name the wrong player.
                if (firstDeath.isBlank() && deaths == 1 && zeroDeathsObserved) {
                    firstDeath = who;
                }
            }
        }
        if (text.equals("A Prince falls. +1 Bonus Score")) {
            prince = true;
        }
        if (text.equals("A Bat has been slain. +1 Bonus Score")) {
            bat = true;
        }
        m = PARTY_BONUS.matcher(text);
        // Bonus claims are taken only from party members, either as a literal mimic token or as a
        // short "Mimic/Prince/Bat dead|killed|slain" line, case-insensitive.
        if (m.matches() && party.snapshot().member(m.group(1)).isPresent()) {
            var body = m.group(2);
            if (body.equals("$SKYTILS-DUNGEON-SCORE-MIMIC$")) {
                mimic = true;
            }
            var bonus = BONUS.matcher(body);
            if (bonus.matches()) {
                switch (bonus.group(1).toLowerCase(Locale.ROOT)) {
                    case "mimic" -> mimic = true;
                    case "prince" -> prince = true;
                    case "bat" -> bat = true;
                }
            }
        }
        publish();
    }

    /**
     * Ignored unless the last published snapshot is active. putIfAbsent keeps the first time when
     * chat and position both report the same boss or phase.
     */
    public void enterBoss(String name) {
        if (!snapshot.active()) {
            return;
        }
        phase = DungeonState.Phase.BOSS;
        currentTile = -1;
        splits.putIfAbsent("Boss", elapsed());
        if (!name.isBlank()) {
            splits.putIfAbsent(name, elapsed());
        }
        publish();
    }

    public void position(double x, double y, double z) {
        if (!snapshot.visible()) {
            currentTile = -1;
            return;
        }
        // Tiles are only tracked while clearing rooms; in the boss area the tile is cleared.
        currentTile = phase == DungeonState.Phase.BOSS ? -1 : DungeonMap.tile(x, z);
        // Floor number from the enum name: E is 0, F7 and M7 are both 7, UNKNOWN is -1 and never
        // matches a boss area.
        int n = floor == DungeonFloor.UNKNOWN ? -1 : floor == DungeonFloor.E ? 0 : Integer.parseInt(floor.name().substring(1));
        // The boss area starts at a floor-dependent corner in x and z. Example: on F3, x = -20 and
        // z = -30 is inside, x = -50 is not.
        boolean boss = n == 1 ? x > -71 && z > -39 :
                n >= 2 && n <= 4 ? x > -39 && z > -39 :
                        n >= 5 && n <= 6 ? x > -39 && z > -7 :
                                n == 7 && x > -7 && z > -7;
        if (boss && snapshot.active()) {
            // On floor 7 the height picks the phase name. Example: y = 120 gives P3; y = 30 gives
            // P4 on F7 but P5 on M7. Other floors pass a blank name and get only the Boss split.
            var name = n == 7 ? y > 210 ? "P1" : y > 155 ? "P2" : y > 100 ? "P3" : y > 45 || floor == DungeonFloor.F7 ? "P4" : "P5" : "";
            enterBoss(name);
        }
        publish();
    }

    public void tick() {
        // Sets blood once the Watcher delay has passed; callers must keep calling tick for this to
        // happen without other input.
        if (watcherAt > 0 && clock.getAsLong() >= watcherAt) {
            blood = true;
            watcherAt = 0;
        }
        publish();
    }

    /**
     * Freezes the run time and stamps disconnectedAt, which opens the 180-second resume window in
     * observe.
     */
    public void disconnect() {
        if (connected) {
            elapsedBase = elapsed();
            observedAt = clock.getAsLong();
            disconnectedAt = observedAt;
            connected = false;
            currentTile = -1;
        }
        publish();
    }

    /**
     * Counters are left as they are; the OUTSIDE phase makes the next in-dungeon observe start a
     * new run.
     */
    public void leave() {
        connected = false;
        phase = DungeonState.Phase.OUTSIDE;
        map.reset();
        currentTile = -1;
        party.clearActiveClasses();
        publish();
    }

    public void paul(Boolean enabled) {
        paul = enabled;
        publish();
    }

    /**
     * Answers tagged with an earlier run id are dropped, so a late result cannot affect the
     * current run.
     */
    public void spirit(UUID run, Boolean hasPet) {
        if (runId.equals(run)) {
            spirit = hasPet;
            publish();
        }
    }

    public void mimicKilled() {
        if (snapshot.active() && floor.mimic()) {
            mimic = true;
            publish();
        }
    }

    /**
     * Adds whole seconds since observedAt only while connected and running. Example: base 100, 2.7
     * seconds later gives 102.
     */
    private int elapsed() {
        return elapsedBase + (connected && phase != DungeonState.Phase.COMPLETE && phase != DungeonState.Phase.WAITING
                ? (int) Math.max(0, (clock.getAsLong() - observedAt) / 1000) : 0);
    }

    private void publish() {
        // Incomplete puzzles are counted only once the list covers the announced count; otherwise
        // null is passed and the engine gets no count.
        var incomplete = puzzleCount != null && puzzles.size() >= puzzleCount
                ? (int) puzzles.values().stream().filter(p -> p != DungeonObservation.Puzzle.COMPLETE).count()
                : null;
        var elapsed = elapsed();
        // While WAITING no elapsed time is passed, and the last input is true once the boss is
        // reached or the run is complete.
        var score = DungeonScoreEngine.calculate(new DungeonScoreEngine.Inputs(
                floor, completed, clear, secretPercent, crypts, incomplete, deaths,
                phase == DungeonState.Phase.WAITING ? null : elapsed, spirit, paul,
                mimic, prince, bat, blood,
                phase == DungeonState.Phase.BOSS || phase == DungeonState.Phase.COMPLETE));
        snapshot = new DungeonState(runId, floor, phase, connected, startedAt, elapsed, recovered,
                deaths, secrets, secretPercent, clear, puzzles, party.snapshot(), score,
                finalScore, splits, map.snapshot(), map.snapshot().at(currentTile), firstDeath, players);
    }
}
