/*
 * The contexts a quote can be tied to, including UNKNOWN, ANYWHERE and LOW_HEALTH.
 */
package no.beldetra.skylume.companion;

public enum CompanionTrigger {
    UNKNOWN, ANYWHERE, DUNGEON, THE_END, RIFT, CRIMSON_ISLE, MINING,
    DEEP_CAVERNS, SPIDER_DEN, HUB, FISHING, GARDEN, FARMING,
    FORAGING, JERRYS_WORKSHOP, PRIVATE_ISLAND, LOW_HEALTH
}
