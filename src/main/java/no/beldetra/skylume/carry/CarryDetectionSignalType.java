package no.beldetra.skylume.carry;

/**
 * Kinds of observation fed to the completion detector. BOSS_DIED, BOSS_REMOVED, COMPLETION_CHAT
 * and QUEST_STATE_CHANGED are terminal and can produce a decision; the others only add evidence,
 * and WORLD_CHANGED and DISCONNECTED reset it.
 */
public enum CarryDetectionSignalType {
    WORLD_CHANGED,
    DISCONNECTED,
    BOSS_SPAWNED,
    BOSS_ENTITY_SEEN,
    BOSS_HEALTH_CHANGED,
    BOSS_DIED,
    BOSS_REMOVED,
    /**
     * The service builds COMPLETION_CHAT from chat lines and QUEST_STATE_CHANGED from the sidebar.
     */
    COMPLETION_CHAT,
    QUEST_STATE_CHANGED,
    CUSTOMER_DISTANCE
}
