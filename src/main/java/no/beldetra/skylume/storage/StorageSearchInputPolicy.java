package no.beldetra.skylume.storage;

/**
 * Keyboard rules for the storage overlay's search box.
 */
public final class StorageSearchInputPolicy {
    private StorageSearchInputPolicy() {
    }

    /**
     * The inventory key is taken from the container screen only while the overlay is shown and its
     * search box has focus, so typing that letter into the search does not close the screen.
     */
    public static boolean consumeInventoryKey(boolean overlayActive, boolean searchFocused, boolean keyIsInventoryKey) {
        // If any condition is false the key goes through, so an unfocused search lets the
        // inventory key close the screen as usual.
        return overlayActive && searchFocused && keyIsInventoryKey;
    }
}
