package no.beldetra.skylume.theme;

/** WCAG 2.x contrast between two opaque colours; the alpha byte is ignored. */
public final class WcagContrast {
    private WcagContrast() {
    }

    /**
     * Returns the contrast ratio from 1 (same luminance) to 21 (black on white); the order of the
     * two colours does not matter. 4.5 is the WCAG AA threshold for normal text.
     */
    public static double ratio(int firstArgb, int secondArgb) {
        double first = luminance(firstArgb);
        double second = luminance(secondArgb);
        // The 0.05 offset keeps the ratio finite for black: white on black gives (1 + 0.05) / (0 +
        // 0.05) = 21.
        return (Math.max(first, second) + 0.05) / (Math.min(first, second) + 0.05);
    }

    private static double luminance(int argb) {
        // The three weights sum to 1, so white has luminance 1 and black 0.
        return 0.2126 * channel((argb >> 16) & 0xFF)
                + 0.7152 * channel((argb >> 8) & 0xFF)
                + 0.0722 * channel(argb & 0xFF);
    }

    /** Converts an sRGB channel to linear light. */
    private static double channel(int value) {
        double srgb = value / 255.0;
        return srgb <= 0.03928 ? srgb / 12.92 : Math.pow((srgb + 0.055) / 1.055, 2.4);
    }
}
