/*
 * An item passes an island filter when the request is null or "*", when the item has no island, or
 * when the two ids are equal.
 */
package no.beldetra.skylume.waypoints;

public final class WaypointManagerFilter {
  private WaypointManagerFilter() {}

  public static boolean includes(String requestedIsland, String itemIsland) {
    return requestedIsland == null || requestedIsland.equals("*") || itemIsland == null
        || itemIsland.isBlank() || requestedIsland.equals(itemIsland);
  }
}
