package no.beldetra.skylume.companion;

/** Eyelid closure for the companion's blink. */
public final class CompanionBlink {
    private static final int EYE_HEIGHT_ATLAS_PIXELS = 9;

    private CompanionBlink() {}

    /**
     * A half sine over the input clamped to 0..1: the eye is open at 0 and 1 and fully closed at
     * 0.5.
     */
    public static float closure(float progress) {
        float value = Math.max(0.0F, Math.min(1.0F, progress));
        return (float) Math.sin(Math.PI * value);
    }

    /** Logical pixels of the eye covered at the given blink progress, rounded. */
    public static int coveredPixels(int logicalSize, float progress) {
        // Scales the 9-pixel eye height from the 64-pixel atlas to the logical size; at size 32
        // that is 4.5, so closing fully covers 5 pixels after rounding. Sizes below 1 count as 1.
        float eyeHeight = EYE_HEIGHT_ATLAS_PIXELS * Math.max(1, logicalSize) / 64.0F;
        return Math.max(0, Math.round(eyeHeight * closure(progress)));
    }
}
