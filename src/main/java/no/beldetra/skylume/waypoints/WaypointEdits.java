/*
 * Validates waypoint stores and merges an editor draft into the live store three ways. The draft's
 * changes against the base it was opened from are replayed onto the current store, keyed by id.
 * Two objects count as the same when their Gson JSON trees are equal.
 */
package no.beldetra.skylume.waypoints;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class WaypointEdits {
  private static final Gson GSON = new Gson();
  private WaypointEdits() {}

  /**
   * A null store passes. Group ids and waypoint ids are checked in separate sets, so a group and a
   * waypoint may share an id.
   */
  public static void validate(WaypointStore store) {
    if (store == null) return;
    if (store.version < 1 || store.version > 2)
      throw new IllegalArgumentException("Unsupported waypoint version: " + store.version);
    if (store.waypoints == null || store.groups == null)
      throw new IllegalArgumentException("Missing waypoint or group list.");
    if (store.waypoints.size() > WaypointLimits.MAX_WAYPOINTS || store.groups.size() > WaypointLimits.MAX_GROUPS)
      throw new IllegalArgumentException("Limit exceeded: at most 4096 waypoints and 64 groups. Nothing was imported.");
    HashSet<String> ids = new HashSet<>();
    for (WaypointGroup group : store.groups)
      if (group == null || group.id == null || !ids.add(group.id))
        throw new IllegalArgumentException("Invalid or duplicate group ID.");
    ids.clear();
    for (Waypoint waypoint : store.waypoints) {
      if (waypoint == null || waypoint.id == null || !ids.add(waypoint.id))
        throw new IllegalArgumentException("Invalid or duplicate waypoint ID.");
      // Coordinates must be finite and within ±30,000,000 on every axis.
      if (!Double.isFinite(waypoint.x) || !Double.isFinite(waypoint.y)
          || !Double.isFinite(waypoint.z) || Math.abs(waypoint.x) > 30_000_000
          || Math.abs(waypoint.z) > 30_000_000 || Math.abs(waypoint.y) > 30_000_000)
        throw new IllegalArgumentException("Waypoint coordinates must be finite and inside Minecraft's world bounds.");
    }
  }

  public static boolean same(Object left, Object right) {
    return GSON.toJsonTree(left).equals(GSON.toJsonTree(right));
  }
  public static boolean changed(WaypointStore base, WaypointStore draft) {
    return !same(base.waypoints, draft.waypoints) || !same(base.groups, draft.groups);
  }

  /**
   * The draft is validated alone first. The merged result is validated again, because combining
   * draft changes with current entries can exceed the limits or add duplicate ids.
   */
  public static WaypointStore merge(WaypointStore base, WaypointStore draft, WaypointStore current) {
    validate(draft);
    WaypointStore result = current.copy();
    result.waypoints = mergeList(base.waypoints, draft.waypoints, current.waypoints, waypoint -> waypoint.id);
    result.groups = mergeList(base.groups, draft.groups, current.groups, group -> group.id);
    validate(result); return result;
  }

  /**
   * Each id in base or draft is handled once. Ids the draft left unchanged keep the current value.
   * A change applies when the current value still equals the base, or already equals the draft.
   * When the current value differs from both, it is a conflict unless both draft and current
   * deleted the id. Example: base has A, the draft deletes A and the current A is untouched, so A
   * is removed; had A been edited meanwhile, the merge throws.
   */
  private static <T> List<T> mergeList(List<T> base, List<T> draft, List<T> current,
      Function<T,String> id) {
    Map<String,T> before = index(base, id), after = index(draft, id), now = index(current, id);
    LinkedHashSet<String> keys = new LinkedHashSet<>(before.keySet());
    keys.addAll(after.keySet());
    for (String key : keys) {
      T old = before.get(key), changed = after.get(key), live = now.get(key);
      if (same(old, changed)) continue;
      if (!same(old, live) && !same(changed, live)) {
        if (changed == null && live == null) continue;
        throw new IllegalArgumentException("A waypoint changed or expired while editing. Reopen the editor before saving.");
      }
      if (changed == null) now.remove(key); else now.put(key, changed);
    }
    // Current ordering is kept; ids new in the draft are appended at the end, and ids only in
    // current stay.
    return new ArrayList<>(now.values());
  }

  /**
   * A later entry with the same id replaces an earlier one.
   */
  private static <T> Map<String,T> index(List<T> list, Function<T,String> id) {
    Map<String,T> map = new LinkedHashMap<>();
    for (T value : list) map.put(id.apply(value), value);
    return map;
  }
}
