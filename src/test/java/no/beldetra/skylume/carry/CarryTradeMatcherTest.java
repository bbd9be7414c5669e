/*
 * Runs trades against a snapshot that holds two orders and checks which orders the matcher
 * proposes. A trade whose sender name and amount both fit gives one clear candidate. A trade that
 * fits only by amount still lists the order, but marks the proposal ambiguous with a warning.
 */
package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.state.ClientThreadExecutor;

/** Which orders a completed trade proposes to pay. */
class CarryTradeMatcherTest {
    @Test
    void customerAndAmountMatchIsClearWhileAmountOnlyNeedsReview() {
        CarrySessionService service = new CarrySessionService(ClientThreadExecutor.direct(), () -> 1_000L);
        // 5 carries × 1,000,000 = 5,000,000, exactly the coins the trades send. Bob's order totals
        // only 750,000.
        UUID alex = service.createOrder(CarryCustomer.create("Alex", 0L), SlayerType.VOIDGLOOM, SlayerTier.IV, 5,
                1_000_000L, null, "");
        service.createOrder(CarryCustomer.create("Bob", 0L), SlayerType.REVENANT, SlayerTier.V, 1, 750_000L, null, "");
        CarryTradeMatcher matcher = new CarryTradeMatcher();

        TradeMatchProposal clear = matcher.match(trade("Alex", 5_000_000L), service.snapshot());
        assertEquals(List.of(alex), clear.candidates().stream().map(TradeMatchCandidate::orderId).toList());
        // A match on both name and amount scores 150.
        assertEquals(150, clear.candidates().getFirst().score());
        assertFalse(clear.ambiguous());

        // Carl is no customer, so only the amount can tie the trade to Alex's order.
        TradeMatchProposal stranger = matcher.match(trade("Carl", 5_000_000L), service.snapshot());
        assertEquals(alex, stranger.candidates().getFirst().orderId());
        assertTrue(stranger.ambiguous());
        assertEquals(List.of("The player name does not match the order"), stranger.warnings());
    }

    /**
     * Only the sender name and the coins received vary. The time is fixed at 2,000 and the key is
     * "name:2000".
     */
    private static TradeObservation trade(String name, long received) {
        return new TradeObservation(null, name, null, received, 0L, null, null, 2_000L, name + ":2000");
    }
}
