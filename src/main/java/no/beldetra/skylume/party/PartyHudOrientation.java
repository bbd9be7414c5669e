package no.beldetra.skylume.party;

/** VERTICAL lists one member per row; HORIZONTAL lays members out as cards left to right. */
public enum PartyHudOrientation {
    /**
     * Orientation is compared by value in PartyHudOptions like every other option.
     */
    VERTICAL,
    HORIZONTAL
}
