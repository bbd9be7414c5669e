package no.beldetra.skylume.dungeon;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Where the player is on each route, per room of the current run. Every step is pending, done or
 * skipped; the current step is the first pending one, or the step count once none is pending.
 * Skipped steps are deferred: once the route reaches its exit step each skipped step is brought
 * back once, so the player is guided back to the secret before leaving the room.
 */
public final class DungeonRouteProgress {
    /** How close, in blocks, an event must be to the step's secret to collect it. */
    private static final double INTERACT_RANGE = 1.5;
    private static final double ITEM_RANGE = 5.0;
    private static final double BAT_RANGE = 12.0;
    /** How close the player must come to an exit or to the end of a secret-less step. */
    private static final double ARRIVE_RANGE = 2.0;

    private enum Status { PENDING, DONE, SKIPPED }

    private static final class Progress {
        final Status[] steps;
        /** Skipped steps already brought back once; they are not brought back again. */
        final Set<Integer> resumed = new HashSet<>();

        Progress(int size) {
            steps = new Status[size];
            Arrays.fill(steps, Status.PENDING);
        }

        int current() {
            for (int i = 0; i < steps.length; i++) if (steps[i] == Status.PENDING) return i;
            return steps.length;
        }
    }

    /** A step's secret: its type (interact, item, bat or exit) and room-relative position. */
    public record Target(String type, DungeonMap.Point position) {
    }

    private final Map<String, Progress> progress = new HashMap<>();

    /** Forgets every room, for a new run. */
    public void reset() {
        progress.clear();
    }

    /** Forgets the progress on one route in every room, when the route is removed or replaced. */
    public void forgetRoute(String routeId) {
        progress.keySet().removeIf(key -> key.substring(key.indexOf(':') + 1).equals(routeId));
    }

    private Progress of(int room, DungeonRoutes.Route route) {
        // The status array is sized from the route's step count on first use. A route whose id
        // stays the same but whose step count changes must go through forgetRoute first, or
        // indexes stop lining up.
        return progress.computeIfAbsent(room + ":" + route.id(), ignored -> new Progress(route.steps().size()));
    }

    /** The current step: the first pending one, or the step count when the route is complete. */
    public int step(int room, DungeonRoutes.Route route) {
        return of(room, route).current();
    }

    /** How many steps are skipped and not yet collected. */
    public int skipped(int room, DungeonRoutes.Route route) {
        int count = 0;
        for (Status status : of(room, route).steps) if (status == Status.SKIPPED) count++;
        return count;
    }

    /**
     * A positive delta skips that many steps from the current one; a negative delta steps back,
     * each time reopening the nearest earlier step that is done or skipped.
     */
    public void move(int room, DungeonRoutes.Route route, int delta) {
        Progress value = of(room, route);
        // Each pass skips the then-current pending step. Once none is pending, current equals the
        // length and further skips do nothing.
        for (int i = 0; i < delta; i++) {
            int current = value.current();
            if (current < value.steps.length) value.steps[current] = Status.SKIPPED;
        }
        for (int i = 0; i > delta; i--) {
            // Only steps before the current one are searched. A delta of -2 reopens the two
            // nearest done or skipped steps, one per pass.
            for (int back = value.current() - 1; back >= 0; back--) {
                if (value.steps[back] != Status.PENDING) {
                    value.steps[back] = Status.PENDING;
                    // A reopened step may be deferred and brought back again later.
                    value.resumed.remove(back);
                    break;
                }
            }
        }
    }

    /** Reopens every skipped step, so the route goes back to the first of them. */
    public void retrySkipped(int room, DungeonRoutes.Route route) {
        Progress value = of(room, route);
        for (int i = 0; i < value.steps.length; i++) if (value.steps[i] == Status.SKIPPED) value.steps[i] = Status.PENDING;
        value.resumed.clear();
    }

    /**
     * A secret was collected at a room-relative position: the current step if its secret has
     * this type and is close enough, otherwise the first other open step whose secret matches.
     */
    public void event(int room, DungeonRoutes.Route route, String type, DungeonMap.Point relative) {
        Progress value = of(room, route);
        int current = value.current();
        // The current step is tried first, so a secret that matches two steps counts for the one
        // being guided.
        if (current < value.steps.length && matches(route.steps().get(current), type, relative)) {
            value.steps[current] = Status.DONE;
            return;
        }
        for (int i = 0; i < value.steps.length; i++) {
            // The fallback takes pending and skipped steps in order. Done steps are passed over,
            // so the same secret reported twice does not finish a second step.
            if (value.steps[i] != Status.DONE && matches(route.steps().get(i), type, relative)) {
                value.steps[i] = Status.DONE;
                return;
            }
        }
    }

    private static boolean matches(DungeonRoutes.Step step, String type, DungeonMap.Point relative) {
        Target target = target(step);
        if (target == null || !target.type().equals(type)) return false;
        // Exit and interact events both use the 1.5-block range.
        double range = switch (type) {
            case "item" -> ITEM_RANGE;
            case "bat" -> BAT_RANGE;
            default -> INTERACT_RANGE;
        };
        return distance(target.position(), relative) <= range;
    }

    /** Every secret in the room is found: all steps but the exit steps are done. */
    public void completeSecrets(int room, DungeonRoutes.Route route) {
        Progress value = of(room, route);
        for (int i = 0; i < value.steps.length; i++) {
            Target target = target(route.steps().get(i));
            // Steps without a secret are marked done too. Only exit steps stay open.
            if (target == null || !target.type().equals("exit")) value.steps[i] = Status.DONE;
        }
    }

    /**
     * Brings back the first skipped step not yet brought back, once the current step is an exit
     * step. Returns true when a step was brought back.
     */
    public boolean resumeDeferred(int room, DungeonRoutes.Route route) {
        Progress value = of(room, route);
        int current = value.current();
        Target target = current < value.steps.length ? target(route.steps().get(current)) : null;
        if (target == null || !target.type().equals("exit")) return false;
        for (int i = 0; i < value.steps.length; i++) {
            // Set.add returns false for an index already brought back, so each skipped step
            // returns at most once. The returned step lies before the exit step, so it becomes
            // current.
            if (value.steps[i] == Status.SKIPPED && value.resumed.add(i)) {
                value.steps[i] = Status.PENDING;
                return true;
            }
        }
        return false;
    }

    /**
     * The player's room-relative position. Reaching an exit step's point, or the last path point
     * of a step without a secret, finishes that step.
     */
    public void position(int room, DungeonRoutes.Route route, DungeonMap.Point relative) {
        Progress value = of(room, route);
        int current = value.current();
        if (current >= value.steps.length) return;
        DungeonRoutes.Step step = route.steps().get(current);
        Target target = target(step);
        // An exit step finishes at its exit point. Other secrets finish only through event, so
        // goal is null for them. A step with neither a secret nor a path never finishes here.
        DungeonMap.Point goal = target != null ? target.type().equals("exit") ? target.position() : null
                : step.path().isEmpty() ? null : step.path().getLast();
        if (goal != null && distance(goal, relative) <= ARRIVE_RANGE) value.steps[current] = Status.DONE;
    }

    /** The step's secret: its last action when that is of a target type, otherwise null. */
    public static Target target(DungeonRoutes.Step step) {
        if (step.actions().isEmpty()) return null;
        DungeonRoutes.Action last = step.actions().getLast();
        // The match is exact and case-sensitive. A last action of any other type leaves the step
        // without a secret.
        return DungeonRoutes.TARGET_TYPES.contains(last.type()) ? new Target(last.type(), last.position()) : null;
    }

    public static double distance(DungeonMap.Point a, DungeonMap.Point b) {
        double x = a.x() - b.x(), y = a.y() - b.y(), z = a.z() - b.z();
        return Math.sqrt(x * x + y * y + z * z);
    }
}
