package no.beldetra.skylume.carry;

import java.util.List;

/**
 * The orders one completed trade could pay for, best candidate first, with the reasons it needs a
 * second look.
 */
public record TradeMatchProposal(
        TradeObservation trade, List<TradeMatchCandidate> candidates, boolean ambiguous, List<String> warnings) {
    /**
     * Both lists are unmodifiable copies; null lists become empty.
     */
    public TradeMatchProposal {
        candidates = List.copyOf(candidates == null ? List.of() : candidates);
        warnings = List.copyOf(warnings == null ? List.of() : warnings);
    }
}
