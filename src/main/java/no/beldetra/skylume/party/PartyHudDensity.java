package no.beldetra.skylume.party;

/** COMPACT rows show name and class; DETAILED rows add the class source and online state. */
public enum PartyHudDensity {
    COMPACT,
    /**
     * Density is part of PartyHudOptions, so switching it rebuilds the model.
     */
    DETAILED
}
