package no.beldetra.skylume.party;

/**
 * The settings a Party HUD view model is built for. Value equality lets the HUD rebuild its model
 * only when an option changed. maxMembers below 1 is raised to 1.
 */
public record PartyHudOptions(PartyHudSortMode sortMode, PartyHudDensity density,
                              PartyHudOrientation orientation, int maxMembers) {
    public PartyHudOptions {
        sortMode = sortMode == null ? PartyHudSortMode.PARTY_RANK : sortMode;
        density = density == null ? PartyHudDensity.COMPACT : density;
        orientation = orientation == null ? PartyHudOrientation.VERTICAL : orientation;
        maxMembers = Math.max(1, maxMembers);
    }
}
