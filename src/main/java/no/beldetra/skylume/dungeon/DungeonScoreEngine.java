package no.beldetra.skylume.dungeon;

import java.util.ArrayList;
import java.util.List;

/**
 * Projects the end-of-run score from what the sidebar, tab list and chat have shown so far. The
 * score has four parts: skill (20 to 100), exploration (0 to 100), time (0 to 100) and bonus. On
 * the Entrance the first three parts count 70%, so each of them tops out at 70.
 */
public final class DungeonScoreEngine {

    /**
     * Everything the projection reads. Null means "not seen yet". elapsedSeconds is null until
     * the run timer starts; blood is true once the Watcher's room is done, and boss once the boss
     * fight has begun or the run has ended.
     */
    public record Inputs(DungeonFloor floor, Integer completedRooms, Double clearPercent, Double secretsPercent,
                         Integer crypts, Integer incompletePuzzles, Integer deaths, Integer elapsedSeconds,
                         Boolean spirit, Boolean paul, boolean mimic, boolean prince, boolean bat,
                         boolean blood, boolean boss) {
    }

    /**
     * The four parts and their sum. estimatedRooms is the room count worked out from completed
     * rooms and the clear percentage, 0 while either is missing. unknown names the inputs the
     * projection is still waiting for.
     */
    public record Result(int skill, int exploration, int time, int bonus, int projected, int estimatedRooms,
                         List<String> unknown) {
        /**
         * A defensive copy, so a Result stays unchanged after the caller's list is edited.
         */
        public Result {
            unknown = List.copyOf(unknown);
        }

        /** True once every input has been seen, so the projection no longer guesses. */
        public boolean complete() {
            return unknown.isEmpty();
        }
    }

    private DungeonScoreEngine() {
    }

    /**
     * Rooms are projected as if the blood room and the boss room will be done, since both count
     * as rooms once reached. For example 20 completed rooms at 80% clear give 25 rooms; before
     * blood and boss that projects 22 of 25.
     */
    public static Result calculate(Inputs in) {
        // A null floor is treated as UNKNOWN and reported in unknown.
        DungeonFloor floor = in.floor() == null ? DungeonFloor.UNKNOWN : in.floor();
        // A missing or zero clear percentage gives a total of 0 and no division by zero. For
        // example, 20 rooms at 80% is round(20 / 0.8) = 25.
        int total = in.completedRooms() != null && in.clearPercent() != null && in.clearPercent() > 0
                ? (int) Math.round(in.completedRooms() / (in.clearPercent() / 100.0)) : 0;
        double rooms = 0;
        if (total > 0) {
            int done = in.completedRooms() + (in.blood() ? 0 : 1) + (in.boss() ? 0 : 1);
            // Adding blood and boss can push done past the rounded total, for instance at 100%
            // clear, so the share is capped at 1.
            rooms = Math.min(1.0, done / (double) total);
        }
        int deaths = in.deaths() == null ? 0 : in.deaths();
        // Each death costs 2 points; a Spirit pet on the first player to die halves that death.
        int deathPenalty = 2 * deaths - (deaths > 0 && Boolean.TRUE.equals(in.spirit()) ? 1 : 0);
        int puzzlePenalty = 10 * (in.incompletePuzzles() == null ? 0 : in.incompletePuzzles());
        // Puzzle and death penalties come only off the room share, and that part never goes below
        // 0, so skill is at least 20. For example, 80% rooms gives 64, and one puzzle and one
        // death leave 52, so skill is 72.
        int skill = 20 + Math.max(0, (int) Math.floor(80 * rooms) - puzzlePenalty - deathPenalty);
        skill = Math.min(100, skill);
        double secrets = in.secretsPercent() == null ? 0 : in.secretsPercent();
        // Secrets count as a fraction of the floor's requirement, capped at full. If the
        // requirement were 60, then 30% secrets would give floor(40 * 0.5) = 20.
        int exploration = (int) Math.floor(60 * rooms)
                + (int) Math.floor(40 * Math.min(1.0, secrets / floor.secretRequirement()));
        // A missing timer counts as 0 seconds.
        int time = time(in.elapsedSeconds() == null ? 0 : in.elapsedSeconds(), floor);
        // time() already applies the Entrance's 70%, so only these two parts are scaled here.
        // Integer division rounds down, so 72 becomes 50.
        if (floor == DungeonFloor.E) {
            skill = skill * 7 / 10;
            exploration = exploration * 7 / 10;
        }
        // Up to 5 crypts count; the Mimic is worth 2, a Prince and the bonus Bat 1 each, and the
        // EZPZ perk 10.
        int bonus = Math.min(5, in.crypts() == null ? 0 : in.crypts()) + (in.mimic() ? 2 : 0) + (in.prince() ? 1 : 0)
                + (in.bat() ? 1 : 0) + (Boolean.TRUE.equals(in.paul()) ? 10 : 0);
        List<String> unknown = new ArrayList<>();
        if (floor == DungeonFloor.UNKNOWN) unknown.add("floor");
        if (total == 0) unknown.add("room count");
        if (in.secretsPercent() == null) unknown.add("secrets");
        if (in.crypts() == null) unknown.add("crypts");
        if (in.deaths() == null) unknown.add("deaths");
        if (in.incompletePuzzles() == null) unknown.add("puzzles");
        if (in.elapsedSeconds() == null) unknown.add("run timer");
        if (in.paul() == null) unknown.add("mayor");
        // Spirit only matters once someone has died, so it is reported missing only then.
        if (deaths > 0 && in.spirit() == null) unknown.add("Spirit pet");
        return new Result(skill, exploration, time, bonus, skill + exploration + time + bonus, total, unknown);
    }

    /**
     * Seconds until the time score next drops by a point, or -1 when it cannot drop any more or
     * the floor is unknown.
     */
    public static int secondsUntilTimeLoss(int elapsedSeconds, DungeonFloor floor) {
        if (floor == null || floor == DungeonFloor.UNKNOWN) return -1;
        int current = time(elapsedSeconds, floor);
        if (current <= 0) return -1;
        // Nothing is lost before the limit, so the search starts there.
        for (int s = Math.max(elapsedSeconds + 1, floor.timeLimitSeconds()); s <= floor.timeLimitSeconds() * 8; s++) {
            if (time(s, floor) < current) return s - elapsedSeconds;
        }
        return -1;
    }

    /**
     * 100 within the floor's limit. Past it, points go by the percentage over the limit: 1 per
     * 2% up to 20%, 1 per 4% to 40%, 1 per 5% to 50%, 1 per 6% to 60%, then 1 per 7%. Partial
     * points are lost at once, so F7 (limit 14:00) gives 99 at 14:01 and 90 at 16:48.
     */
    static int time(int elapsedSeconds, DungeonFloor floor) {
        // Negative while still within the limit.
        double over = (elapsedSeconds - floor.timeLimitSeconds()) * 100.0 / floor.timeLimitSeconds();
        double penalty = over <= 0 ? 0
                : over <= 20 ? over / 2
                : over <= 40 ? 10 + (over - 20) / 4
                : over <= 50 ? 15 + (over - 40) / 5
                : over <= 60 ? 17 + (over - 50) / 6
                : 17 + 10 / 6.0 + (over - 60) / 7;
        int score = Math.max(0, (int) Math.floor(100 - penalty));
        // The Entrance is scaled after rounding, so 99 becomes 69.
        return floor == DungeonFloor.E ? score * 7 / 10 : score;
    }
}
