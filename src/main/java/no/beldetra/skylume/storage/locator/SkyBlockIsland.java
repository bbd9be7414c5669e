/*
 * Turns a free-form zone string into one of a fixed set of island constants, each carrying a
 * display name. UNKNOWN is the fallback for anything unrecognised and is the only constant not
 * treated as reliable for navigation.
 */
package no.beldetra.skylume.storage.locator;

import java.util.Locale;

public enum SkyBlockIsland {
  PRIVATE_ISLAND("Private Island"),
  GARDEN("The Garden"),
  HUB("Hub"),
  DUNGEON_HUB("Dungeon Hub"),
  THE_END("The End"),
  CRIMSON_ISLE("Crimson Isle"),
  DWARVEN_MINES("Dwarven Mines"),
  CRYSTAL_HOLLOWS("Crystal Hollows"),
  SPIDER_DEN("Spider's Den"),
  THE_PARK("The Park"),
  GOLD_MINE("Gold Mine"),
  DEEP_CAVERNS("Deep Caverns"),
  WINTER_ISLAND("Jerry's Workshop"),
  RIFT("The Rift"),
  UNKNOWN("Observed world");

  private final String displayName;

  SkyBlockIsland(String displayName) {
    this.displayName = displayName;
  }

  public String displayName() { return displayName; }
  public boolean reliableForNavigation() { return this != UNKNOWN; }

  /**
   * Matching is a case-insensitive substring search, tested in order so the first hit wins. For
   * example, "dungeon hub" is caught before the bare hub rule can see it. A null zone becomes
   * empty and yields UNKNOWN.
   */
  public static SkyBlockIsland fromZone(String zone) {
    String c = zone == null ? "" : zone.toLowerCase(Locale.ROOT);
    if (c.contains("your island") || c.contains("private island")) return PRIVATE_ISLAND;
    if (c.contains("dungeon hub")) return DUNGEON_HUB;
    // A bare "garden" only counts when it is the last pipe-separated segment, as in
    // "skyblock|garden".
    if (c.contains("the garden") || c.endsWith("|garden")) return GARDEN;
    if (c.contains("crimson isle")) return CRIMSON_ISLE;
    if (c.contains("crystal hollows")) return CRYSTAL_HOLLOWS;
    if (c.contains("dwarven mines")) return DWARVEN_MINES;
    if (c.contains("spider's den") || c.contains("spiders den")) return SPIDER_DEN;
    if (c.contains("the park")) return THE_PARK;
    if (c.contains("gold mine")) return GOLD_MINE;
    if (c.contains("deep caverns")) return DEEP_CAVERNS;
    if (c.contains("jerry's workshop") || c.contains("winter island")) return WINTER_ISLAND;
    if (c.contains("the rift")) return RIFT;
    if (c.contains("the end")) return THE_END;
    // Hub must be a whole pipe-separated segment: "x|hub" and "hub|y" match, "hubway" does not.
    if (c.matches(".*(?:^|\\|)hub(?:$|\\|).*")) return HUB;
    return UNKNOWN;
  }
}
