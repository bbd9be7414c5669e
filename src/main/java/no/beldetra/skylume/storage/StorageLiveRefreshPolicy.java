package no.beldetra.skylume.storage;

import java.util.List;

/**
 * Decides whether an open storage page is read again. The live snapshots are compared as whole
 * lists, so their element type only needs a value-based equals.
 */
public final class StorageLiveRefreshPolicy {
    private StorageLiveRefreshPolicy() {
    }

    /**
     * True when a capture was requested, when the page has no visuals this session, when there is
     * no earlier snapshot, or when the live slots differ from it. An unchanged page with visuals is
     * left alone.
     */
    public static boolean shouldRefresh(List<?> previous, List<?> current, boolean pageHasVisuals,
            boolean explicitlyRequested) {
        // The checks short-circuit in order, so previous is never null when equals runs. A null
        // current with a non-null previous is unequal and refreshes.
        return explicitlyRequested || !pageHasVisuals || previous == null || !previous.equals(current);
    }
}
