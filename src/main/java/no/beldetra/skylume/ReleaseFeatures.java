/*
 * Release feature gate whose enderlingAvailable check returns false unconditionally.
 */
package no.beldetra.skylume;

public final class ReleaseFeatures {
    private ReleaseFeatures() {
    }

    public static boolean enderlingAvailable() {
        return false;
    }
}
