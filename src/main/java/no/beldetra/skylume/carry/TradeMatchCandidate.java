/*
 * Scored trade-to-order match; reasons are copied into an unmodifiable list, with null becoming
 * empty.
 */
package no.beldetra.skylume.carry;

import java.util.List;
import java.util.UUID;

public record TradeMatchCandidate(
        UUID orderId, int score, boolean customerMatches, boolean amountMatches, List<String> reasons) {
    public TradeMatchCandidate {
        reasons = List.copyOf(reasons == null ? List.of() : reasons);
    }
}
