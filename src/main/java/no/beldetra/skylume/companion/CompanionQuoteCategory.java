/*
 * The fixed set of categories that a CompanionQuote must be given.
 */
package no.beldetra.skylume.companion;

public enum CompanionQuoteCategory {
    CATACOMBS_LORE, DUNGEON_BOSSES, THE_END, RIFT, DANTE_HISTORY,
    CRIMSON_ISLE, MINING, HUB_NPCS, FISHING, GARDEN, FORAGING,
    SPIDER_DEN, DEEP_CAVERNS, WINTER, MINECRAFT_FACTS,
    COMBAT_DANGER, ULTRA_RARE
}
