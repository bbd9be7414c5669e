/*
 * Builds a stable string id for a container placed in the world from its island, dimension, block
 * coordinates and container type. Snapshots that are not island containers, or that lack
 * coordinates, keep the id they already carry.
 */
package no.beldetra.skylume.storage.locator;

import java.util.Locale;

public record WorldContainerIdentity(SkyBlockIsland island, String dimension,
    int x, int y, int z, String containerType) {
  /**
   * Null island becomes UNKNOWN; dimension is stripped; the type is stripped and lowercased, so
   * ids compare consistently.
   */
  public WorldContainerIdentity {
    island = island == null ? SkyBlockIsland.UNKNOWN : island;
    dimension = clean(dimension); containerType = clean(containerType).toLowerCase(Locale.ROOT);
  }
  /**
   * Example: HUB, "overworld", 1, 64, -3, "minecraft:chest" gives
   * "world:hub|overworld|1,64,-3|minecraft:chest".
   */
  public String containerId() {
    return "world:" + island.name().toLowerCase(Locale.ROOT) + "|" + dimension + "|"
        + x + "," + y + "," + z + "|" + containerType;
  }

  public static String canonicalId(ObservedContainerSnapshot snapshot) {
    if (snapshot == null || snapshot.locationType() != ItemLocationType.ISLAND_CONTAINER
        || !snapshot.hasCoordinates()) return snapshot == null ? "" : snapshot.containerId();
    return new WorldContainerIdentity(SkyBlockIsland.fromZone(snapshot.zone()), snapshot.dimension(),
        snapshot.x(), snapshot.y(), snapshot.z(), containerType(snapshot.containerId(), snapshot.displayName()))
        .containerId();
  }

  /**
   * Reuses the text after the last pipe of the existing id when it is non-empty. Otherwise it
   * guesses from the display name, defaulting to chest.
   */
  private static String containerType(String containerId, String displayName) {
    String id = clean(containerId); int separator = id.lastIndexOf('|');
    if (separator >= 0 && separator + 1 < id.length()) return id.substring(separator + 1);
    String display = clean(displayName).toLowerCase(Locale.ROOT);
    if (display.contains("barrel")) return "minecraft:barrel";
    if (display.contains("shulker")) return "minecraft:shulker_box";
    return "minecraft:chest";
  }
  private static String clean(String value) { return value == null ? "" : value.strip(); }
}
