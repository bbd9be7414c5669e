/*
 * Holds the current zone key and island, with nulls stored as empty. A stored island takes
 * precedence over a stored zone, and a stored item with neither matches every context.
 */
package no.beldetra.skylume.waypoints;

public record WaypointContext(String zoneKey, String island) {
  public WaypointContext {
    zoneKey = zoneKey == null ? "" : zoneKey;
    island = island == null ? "" : island;
  }

  public boolean matches(String storedIsland, String storedZone) {
    if (storedIsland != null && !storedIsland.isBlank()) return storedIsland.equals(island);
    return storedZone == null || storedZone.isBlank() || storedZone.equals(zoneKey);
  }
}
