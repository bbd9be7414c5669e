/*
 * Search hit freshness: live container, seen within a day, or older.
 */
package no.beldetra.skylume.storage.locator;

public enum ObservationState {
    CURRENT,
    RECENT,
    CACHED
}
