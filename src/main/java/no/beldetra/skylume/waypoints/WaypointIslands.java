/*
 * A fixed, ordered lookup from island ids to display names, plus a conversion from legacy zone
 * strings to those ids.
 */
package no.beldetra.skylume.waypoints;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WaypointIslands {
  private WaypointIslands() {}
  /**
   * Insertion order is kept and the map cannot be modified, so fromLegacy's first match is
   * deterministic.
   */
  public static final Map<String,String> NAMES;
  static {
    Map<String,String> values = new LinkedHashMap<>();
    values.put("dynamic", "Private Island"); values.put("garden", "Garden"); values.put("hub", "Hub");
    values.put("farming_1", "The Farming Islands"); values.put("foraging_1", "The Park");
    values.put("combat_1", "Spider's Den"); values.put("combat_2", "Blazing Fortress");
    values.put("combat_3", "The End"); values.put("crimson_isle", "Crimson Isle");
    values.put("mining_1", "Gold Mine"); values.put("mining_2", "Deep Caverns");
    values.put("mining_3", "Dwarven Mines"); values.put("crystal_hollows", "Crystal Hollows");
    values.put("mineshaft", "Glacite Mineshafts"); values.put("dungeon_hub", "Dungeon Hub");
    values.put("dungeon", "Dungeons"); values.put("kuudra", "Kuudra's Hollow");
    values.put("winter", "Jerry's Workshop"); values.put("rift", "The Rift");
    values.put("dark_auction", "Dark Auction"); values.put("fishing_1", "Backwater Bayou");
    values.put("foraging_2", "Moonglade Marsh"); values.put("foraging_3", "Torrhus Canyon");
    values.put("safari", "Safari"); values.put("lotus_atoll", "Lotus Atoll");
    NAMES = Collections.unmodifiableMap(values);
  }
  public static String name(String id) {
    // A null or blank id gets a catch-all label; an unknown id is shown as-is.
    return id == null || id.isBlank() ? "All / legacy areas" : NAMES.getOrDefault(id, id);
  }
  /**
   * Uses the trimmed text after the last pipe, or the whole string if there is none. It matches
   * either an id exactly or a display name ignoring case; no match gives "". Example:
   * "skyblock|Spider's Den" gives "combat_1".
   */
  public static String fromLegacy(String zone) {
    if (zone == null || zone.isBlank()) return "";
    String value = zone.substring(zone.lastIndexOf('|') + 1).strip();
    return NAMES.entrySet().stream()
        .filter(entry -> entry.getKey().equals(value) || entry.getValue().equalsIgnoreCase(value))
        .map(Map.Entry::getKey).findFirst().orElse("");
  }
}
