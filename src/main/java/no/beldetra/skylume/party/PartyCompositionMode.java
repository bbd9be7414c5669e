package no.beldetra.skylume.party;

/**
 * How the wanted party is described: one of each class, any five different classes, or the saved
 * custom class counts.
 */
public enum PartyCompositionMode {
    ONE_OF_EACH,
    NO_DUPES,
    /**
     * Only CUSTOM reads desiredCounts; the other modes always target five members.
     */
    CUSTOM
}
