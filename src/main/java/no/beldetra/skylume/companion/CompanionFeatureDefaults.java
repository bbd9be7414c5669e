package no.beldetra.skylume.companion;

/** Default values for context reactions and AFK sleep. */
public final class CompanionFeatureDefaults {
    /**
     * Both features are on by default.
     */
    public static final boolean CONTEXT_REACTIONS = true;
    public static final boolean AFK_SLEEP = true;

    private CompanionFeatureDefaults() {
    }
}
