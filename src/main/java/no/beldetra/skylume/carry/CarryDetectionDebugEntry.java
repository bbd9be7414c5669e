package no.beldetra.skylume.carry;

/**
 * One line of the detector's debug log.
 */
public record CarryDetectionDebugEntry(
        long at, CarryDetectionState state, String event, String detail, DetectionConfidence confidence) {
}
