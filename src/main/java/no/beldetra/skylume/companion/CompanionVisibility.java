/*
 * Config-driven visibility modes. isVisible decides, for each mode, whether the companion shows,
 * based on the inSkyBlock and guiOpen flags.
 */
package no.beldetra.skylume.companion;

public enum CompanionVisibility {
    ALWAYS, SKYBLOCK_ONLY, GUI_ONLY, DISABLED;

    /**
     * Null or unrecognized values fall back to SKYBLOCK_ONLY.
     */
    public static CompanionVisibility fromConfig(String value) {
        if (value == null) return SKYBLOCK_ONLY;
        try { return valueOf(value); } catch (IllegalArgumentException ignored) { return SKYBLOCK_ONLY; }
    }

    public boolean isVisible(boolean inSkyBlock, boolean guiOpen) {
        return switch (this) {
            case ALWAYS -> true;
            case SKYBLOCK_ONLY -> inSkyBlock;
            case GUI_ONLY -> guiOpen;
            case DISABLED -> false;
        };
    }
}
