/*
 * Undo and redo stacks of whole-store snapshots, keeping at most 40 undo steps and dropping the
 * oldest. capture must receive the state from before each edit, and a new capture clears redo.
 */
package no.beldetra.skylume.waypoints;

import java.util.ArrayDeque;
import java.util.Deque;

public final class WaypointEditHistory {
  private final Deque<WaypointStore> past = new ArrayDeque<>();
  private final Deque<WaypointStore> future = new ArrayDeque<>();
  private String field = "";

  public void capture(WaypointStore before, String fieldKey) {
    // Consecutive characters in one field are one undo step.
    if (!fieldKey.isEmpty() && fieldKey.equals(field)) return;
    past.addLast(before.copy());
    if (past.size() > 40) past.removeFirst();
    future.clear(); field = fieldKey;
  }

  public void breakTyping() { field = ""; }
  public boolean canUndo() { return !past.isEmpty(); }
  public boolean canRedo() { return !future.isEmpty(); }

  public WaypointStore undo(WaypointStore current) {
    field = "";
    if (past.isEmpty()) return current;
    future.addLast(current.copy());
    return past.removeLast().copy();
  }

  public WaypointStore redo(WaypointStore current) {
    field = "";
    if (future.isEmpty()) return current;
    past.addLast(current.copy());
    return future.removeLast().copy();
  }
}
