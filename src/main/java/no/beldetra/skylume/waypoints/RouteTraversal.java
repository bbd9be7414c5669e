/*
 * Tracks progress along a route given as a list of positions. advance moves an index forward
 * between two player samples. It counts points reached within a radius, points swept by the
 * straight movement segment and repeated points, and it may make one look-ahead jump to rejoin a
 * later segment. The caller keeps the cursor and the previous position between calls, and the
 * result never falls below the cursor passed in.
 */
package no.beldetra.skylume.waypoints;

import java.util.List;

public final class RouteTraversal {
  private RouteTraversal() {}

  /** Advances the route cursor past points the player reached or swept through since the previous position. */
  public static int advance(List<WaypointPosition> path, int cursor, int end, WaypointPosition previousPlayer,
      WaypointPosition player, double acceptRadius) {
    // At most 256 points are inspected per call, never past end or the path's size.
    int old = cursor; int limit = Math.min(end, Math.min(path.size(), cursor + 256));
    double acceptRadiusSquared = acceptRadius * acceptRadius;
    boolean throughFallback = false;
    // Swept points are only accepted in increasing order along the movement; a swept point lying
    // before one already accepted stops the scan.
    double furthestProgress = -1.0;
    while (cursor < limit) {
      WaypointPosition candidate = path.get(cursor);
      double progress = previousPlayer == null ? -1.0 : projection(candidate, previousPlayer, player);
      // A point within 0.001 blocks of its predecessor is skipped, but only after this call has
      // already advanced once.
      boolean duplicateRepresentation = cursor > old
          && candidate.distanceSquared(path.get(cursor - 1)) < 1.0e-6;
      boolean sweptByMovement = crossed(candidate, previousPlayer, player, acceptRadius);
      boolean reachedNow = player.distanceSquared(candidate) <= acceptRadiusSquared;
      boolean advances = progress > furthestProgress + 1.0e-6 && sweptByMovement;
      if (reachedNow || duplicateRepresentation || advances) {
        furthestProgress = Math.max(furthestProgress, progress);
        cursor++;
      } else if (sweptByMovement) {
        break;
      } else if (throughFallback || cursor == 0 || previousPlayer == null
          || previousPlayer.distanceSquared(player) < 1.0e-4) {
        break;
      } else {
        WaypointPosition last = path.get(cursor - 1);
        // A player already within the radius of the segment leading to the candidate is on track,
        // so no jump is made.
        double projected = projection(player, last, candidate);
        if (projected >= 0.0 && projected <= 1.0
            && distanceToSegment(player, last, candidate) <= acceptRadiusSquared) {
          break;
        }
        // Look ahead for a later segment the player is on and moving along, and rejoin the route there once.
        int recovered = cursor;
        for (int i = cursor; i + 1 < limit; i++) {
          WaypointPosition a = path.get(i), b = path.get(i + 1);
          double localProgress = projection(player, a, b);
          if (localProgress <= 0.0 || localProgress > 1.0
              || distanceToSegment(player, a, b) > acceptRadiusSquared) continue;
          double movementX = player.x() - previousPlayer.x(), movementY = player.y() - previousPlayer.y();
          double movementZ = player.z() - previousPlayer.z();
          // A positive dot product means the player moves in the segment's direction; moving
          // backwards along it is ignored.
          if (movementX * (b.x() - a.x()) + movementY * (b.y() - a.y()) + movementZ * (b.z() - a.z()) <= 0.0) {
            continue;
          }
          // Jump to the segment's end point: on segment 5→6 moving forward, the cursor becomes 6.
          recovered = i + 1; break;
        }
        if (recovered == cursor) break;
        cursor = recovered; throughFallback = true;
      }
    }
    return Math.max(old, cursor);
  }

  /**
   * Only moves between 0.01 and 64 blocks count (squared bounds 1e-4 and 4096), so standing still
   * and large jumps never sweep a point.
   */
  public static boolean crossed(WaypointPosition target, WaypointPosition previousPlayer,
      WaypointPosition player, double acceptRadius) {
    if (previousPlayer == null) return false;
    double movedSquared = previousPlayer.distanceSquared(player);
    if (movedSquared < 1.0e-4 || movedSquared > 4096.0) return false;
    double progress = projection(target, previousPlayer, player);
    return progress >= 0.0 && progress <= 1.0
        && distanceToSegment(target, previousPlayer, player) <= acceptRadius * acceptRadius;
  }

  /**
   * Returns the target's fraction along start→end, or -1 for a near-zero segment. For example,
   * target (5,0,0) on (0,0,0)→(10,0,0) gives 0.5.
   */
  private static double projection(WaypointPosition target, WaypointPosition start, WaypointPosition end) {
    double dx = end.x() - start.x(), dy = end.y() - start.y(), dz = end.z() - start.z();
    double length = dx * dx + dy * dy + dz * dz;
    if (length < 1.0e-6) return -1.0;
    return ((target.x() - start.x()) * dx + (target.y() - start.y()) * dy + (target.z() - start.z()) * dz) / length;
  }

  /**
   * Returns the squared distance to the clamped nearest point, which callers compare with the
   * squared radius.
   */
  private static double distanceToSegment(WaypointPosition target, WaypointPosition start, WaypointPosition end) {
    double progress = Math.clamp(projection(target, start, end), 0.0, 1.0);
    double x = target.x() - start.x() - (end.x() - start.x()) * progress;
    double y = target.y() - start.y() - (end.y() - start.y()) * progress;
    double z = target.z() - start.z() - (end.z() - start.z()) * progress;
    return x * x + y * y + z * z;
  }
}
