/*
 * Maps a free-text zone label to a CompanionTrigger by case-insensitive substring matching against
 * fixed keyword lists. The lists are tried in a fixed order and the first one with any hit wins,
 * so an earlier category takes precedence when a label holds keywords from several. Null, blank or
 * unmatched labels yield UNKNOWN.
 */
package no.beldetra.skylume.companion;

import java.util.Locale;

public final class CompanionLocationResolver {
    private CompanionLocationResolver() {
    }

    public static CompanionTrigger resolve(String zone) {
        // Locale.ROOT keeps lowercasing independent of the default locale; null becomes an empty
        // string so it falls into the blank check below.
        String value = zone == null ? "" : zone.toLowerCase(Locale.ROOT).strip();
        if (value.isBlank()) return CompanionTrigger.UNKNOWN;

        if (containsAny(value, "catacombs", "dungeon")) return CompanionTrigger.DUNGEON;
        // Order matters: "village plaza" is tested here before the HUB list, which also contains
        // "village", so a label "village plaza" resolves to RIFT, not HUB.
        if (containsAny(value, "rift", "wyld woods", "stillgore", "mirrorverse", "village plaza", "mountaintop")) return CompanionTrigger.RIFT;
        if (containsAny(value, "crimson", "scarleton", "dragontail", "kuudra", "burning desert", "barbarian outpost")) return CompanionTrigger.CRIMSON_ISLE;
        if (containsAny(value, "the end", "dragon's nest", "void sepulture", "zealot bruiser")) return CompanionTrigger.THE_END;
        if (containsAny(value, "galatea", "moonglade marsh", "tangleburg", "murkwater loch", "backwater bayou", "the park", "birch park", "savanna woodland", "dark thicket")) return CompanionTrigger.FORAGING;
        if (containsAny(value, "spider's den", "spider mound", "arachne", "gravel mines", "archaeologist's camp")) return CompanionTrigger.SPIDER_DEN;
        if (containsAny(value, "deep caverns", "gunpowder mines", "lapis quarry", "pigmen's den", "slimehill", "diamond reserve", "obsidian sanctuary")) return CompanionTrigger.DEEP_CAVERNS;
        if (containsAny(value, "dwarven", "crystal hollows", "mines of divan", "magma fields", "goblin holdout", "mithril deposits", "glacite", "mineshaft")) return CompanionTrigger.MINING;
        if (containsAny(value, "jerry's workshop", "jerry pond", "glacial cave", "hot springs", "sherry's showroom")) return CompanionTrigger.JERRYS_WORKSHOP;
        // "garden" is a bare substring, so any label containing it resolves to GARDEN before the
        // FARMING and later lists are consulted.
        if (containsAny(value, "garden")) return CompanionTrigger.GARDEN;
        if (containsAny(value, "the barn", "mushroom desert", "desert settlement", "oasis")) return CompanionTrigger.FARMING;
        if (containsAny(value, "fisherman's hut", "mushroom gorge", "water hydra")) return CompanionTrigger.FISHING;
        if (containsAny(value, "private island", "your island")) return CompanionTrigger.PRIVATE_ISLAND;
        // Matches are plain substrings, not whole words; these broad keywords are tried last so
        // more specific labels are caught by earlier lists first.
        if (containsAny(value, "hub", "village", "graveyard", "auction house", "bazaar alley")) return CompanionTrigger.HUB;
        return CompanionTrigger.UNKNOWN;
    }

    /**
     * Returns true at the first needle found in value; with no needles it returns false.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) return true;
        }
        return false;
    }
}
