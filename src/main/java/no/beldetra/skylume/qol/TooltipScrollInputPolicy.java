package no.beldetra.skylume.qol;

/** Decides who gets the mouse wheel where a SkyLume overlay and a movable tooltip compete for it. */
public final class TooltipScrollInputPolicy {
    private TooltipScrollInputPolicy() {
    }

    /**
     * On a storage menu the wheel may move a tooltip unless the storage overlay is shown over an
     * overview of cached pages, where the wheel scrolls the overlay. With the overlay hidden, or
     * with a live storage page open under it, tooltips may move.
     */
    public static boolean allowForStorage(boolean overlayShown, boolean livePageOpen) {
        // Only an overlay shown without a live page under it keeps the wheel from tooltips.
        return !overlayShown || livePageOpen;
    }
}
