package no.beldetra.skylume.party;

/**
 * The five Catacombs classes plus UNKNOWN. Declaration order is the order of the manual class
 * buttons in the Party Manager.
 */
public enum DungeonClass {
    ARCHER,
    MAGE,
    TANK,
    HEALER,
    BERSERK,
    /**
     * UNKNOWN stays last, and code that walks values() skips it.
     */
    UNKNOWN
}
