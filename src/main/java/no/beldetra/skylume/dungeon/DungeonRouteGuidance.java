package no.beldetra.skylume.dungeon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the player along one step in world coordinates: path points the player has reached
 * drop off the front, and actions the player has stood next to count as done. The view holds
 * what is left to draw and the instruction for the next thing to do.
 */
public final class DungeonRouteGuidance {
    /** How close, in blocks, counts as having reached a path point or an action. */
    private static final double REACH = 2.5;

    /**
     * The step starts empty, so position, start and view work before the first reset.
     */
    private DungeonRoutes.Step step = new DungeonRoutes.Step(List.of(), List.of());
    private int reached;
    private final Set<Integer> doneActions = new HashSet<>();
    private DungeonMap.Point player;

    /** instruction is one line of text; remaining is the rest of the step to draw. */
    public record View(String instruction, DungeonRoutes.Step remaining) {
    }

    /** Starts guiding a new step from its beginning. */
    public void reset(DungeonRoutes.Step world) {
        step = world;
        returnToStart();
    }

    /** Guides the same step again from its first point. */
    public void returnToStart() {
        reached = 0;
        doneActions.clear();
    }

    /**
     * Moves on to the furthest path point within reach ahead of the player, and marks every
     * action within reach as done; the secret itself (the last action when it is a target) is
     * left for DungeonRouteProgress.
     */
    public void position(DungeonMap.Point position) {
        player = position;
        // The scan runs from the end backwards, so the furthest point within reach wins even if
        // earlier points were never passed. It stops at reached, so progress never moves back.
        // reached is a count: points before that index are dropped from the view.
        for (int i = step.path().size() - 1; i >= reached; i--) {
            if (DungeonRouteProgress.distance(step.path().get(i), position) <= REACH) {
                reached = i + 1;
                break;
            }
        }
        // The secret is left out here, so standing next to it does not hide it before
        // DungeonRouteProgress records it.
        for (int i = 0; i < wayActions(); i++) {
            if (DungeonRouteProgress.distance(step.actions().get(i).position(), position) <= REACH) doneActions.add(i);
        }
    }

    /** The step's first point while the player has not reached it yet, otherwise null. */
    public DungeonMap.Point start() {
        // Once any point or action is reached, the start marker is never shown again for this
        // step.
        if (reached > 0 || !doneActions.isEmpty() || step.path().isEmpty()) return null;
        DungeonMap.Point first = step.path().getFirst();
        // Before the first position call, player is null, so the first point is returned.
        return player != null && DungeonRouteProgress.distance(first, player) <= REACH ? null : first;
    }

    public View view() {
        List<DungeonRoutes.Action> actions = new ArrayList<>();
        for (int i = 0; i < step.actions().size(); i++) if (!doneActions.contains(i)) actions.add(step.actions().get(i));
        // Math.min keeps the subList bounds within the path.
        DungeonRoutes.Step remaining = new DungeonRoutes.Step(step.path().subList(Math.min(reached, step.path().size()),
                step.path().size()), actions);
        // The instruction follows the first remaining action, not the path. It is empty once every
        // action is done.
        return new View(actions.isEmpty() ? "" : instruction(actions.getFirst().type()), remaining);
    }

    /** Actions before the secret; the whole list when the step has no secret. */
    private int wayActions() {
        return DungeonRouteProgress.target(step) == null ? step.actions().size() : step.actions().size() - 1;
    }

    private static String instruction(String type) {
        return switch (type) {
            case "etherwarp" -> "Etherwarp to the marked block";
            case "pearl" -> "Throw an ender pearl from here";
            case "mine" -> "Mine through the marked block";
            case "superboom" -> "Use Superboom TNT here";
            case "use" -> "Use the marked lever or button";
            case "interact" -> "Open the secret";
            case "item" -> "Pick up the secret item";
            case "bat" -> "Kill the bat";
            case "exit" -> "Leave the room here";
            // Types with no text of their own, including unknown ones, get this generic line.
            default -> "Follow the route";
        };
    }
}
