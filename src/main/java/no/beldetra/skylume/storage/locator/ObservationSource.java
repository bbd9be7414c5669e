/*
 * Where a snapshot's contents came from; null defaults to LIVE_CONTAINER.
 */
package no.beldetra.skylume.storage.locator;

public enum ObservationSource {
    LIVE_CONTAINER,
    STORAGE_OVERLAY,
    PLAYER_INVENTORY,
    API
}
