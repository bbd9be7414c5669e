package no.beldetra.skylume.party;

/**
 * The settings a Party HUD view model is built for. Value equality lets the HUD rebuild its model
 * only when an option changed.
 */
public record PartyHudOptions(PartyHudSortMode sortMode, PartyHudDensity density,
                              PartyHudOrientation orientation, int maxMembers) {
}
