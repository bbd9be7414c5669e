package no.beldetra.skylume.carry;

/**
 * Where the detector stands for the active order.
 */
public enum CarryDetectionState {
    /**
     * Readable through CarryDetectionService.state(); the service itself never sets it.
     */
    IDLE,
    TRACKING_BOSS,
    POSSIBLE_COMPLETION,
    CONFIRMED,
    REJECTED
}
