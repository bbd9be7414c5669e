/*
 * Confidence levels for detection evidence, with UNKNOWN used when none is given.
 */
package no.beldetra.skylume.carry;

public enum DetectionConfidence {
    CONFIRMED,
    LIKELY,
    UNCERTAIN,
    REJECTED,
    HIGH,
    MEDIUM,
    LOW,
    UNKNOWN
}
