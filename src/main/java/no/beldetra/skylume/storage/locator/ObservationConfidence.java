/*
 * Two-level snapshot confidence; a null confidence becomes LOW.
 */
package no.beldetra.skylume.storage.locator;

public enum ObservationConfidence {
    HIGH,
    LOW
}
