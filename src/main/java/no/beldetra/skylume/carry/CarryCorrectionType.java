package no.beldetra.skylume.carry;

/**
 * What a manual correction did to an order's completion count.
 */
public enum CarryCorrectionType {
    /**
     * A correction built without a type gets this one whenever its delta is zero or more.
     */
    MANUAL_COMPLETION_ADDED,
    COMPLETION_REMOVED
}
