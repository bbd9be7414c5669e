package no.beldetra.skylume.carry;

import java.util.UUID;

/**
 * A hand-made change to an order's completions: +1 for a manual completion, -1 for a removal.
 */
public record CarryManualCorrection(UUID id, CarryCorrectionType type, int delta, long at, String note) {
    /**
     * A missing id gets a fresh random UUID, and a missing type is read from the sign of delta.
     */
    public CarryManualCorrection {
        id = id == null ? UUID.randomUUID() : id;
        // Only a negative delta reads as a removal; a typeless zero delta counts as an added
        // completion.
        type = type != null ? type
                : delta < 0 ? CarryCorrectionType.COMPLETION_REMOVED : CarryCorrectionType.MANUAL_COMPLETION_ADDED;
        // A negative time is refused with IllegalArgumentException rather than clamped.
        if (at < 0L) {
            throw new IllegalArgumentException("at cannot be negative");
        }
        note = note == null ? "" : note;
    }
}
