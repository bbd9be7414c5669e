/*
 * Speech priority levels, declared in order from IDLE_LORE to CRITICAL_HEALTH.
 */
package no.beldetra.skylume.companion;

public enum CompanionSpeechPriority {
    IDLE_LORE,
    LOCATION_LORE,
    RARE_DROP,
    IMPORTANT_REACTION,
    CRITICAL_HEALTH
}
