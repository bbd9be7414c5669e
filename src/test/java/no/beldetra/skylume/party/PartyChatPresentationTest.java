/*
 * Checks which highlight resolve picks for a line spoken by the party leader. The inputs are an
 * optional carry order, the message body, the local player's name and the preferences, and the
 * first highlight that applies wins.
 */
package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;
import java.util.UUID;

import no.beldetra.skylume.carry.CarryCustomer;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarryStatus;
import no.beldetra.skylume.carry.SlayerTier;
import no.beldetra.skylume.carry.SlayerType;

import org.junit.jupiter.api.Test;

/** The highlight order the chat decoration job does not play (it plays a mention and an unpaid customer). */
class PartyChatPresentationTest {
    /**
     * All nine preference switches on; turning the seventh off below makes the same order fall
     * through to the waiting highlight.
     */
    private static final PartyChatPreferences ALL = new PartyChatPreferences(true, true, true, true, true, true, true, true, true);
    private static final PartyMember LEADER = PartyMember.create("Alex", 1L).withRank(PartyRank.LEADER, 1L);
    /**
     * An order for the speaker Alex in its starting status, which resolves to the unpaid highlight
     * while that switch is on.
     */
    private static final CarryOrder UNPAID = CarryOrder.create(UUID.randomUUID(), CarryCustomer.create("Alex", 1L),
            SlayerType.VOIDGLOOM, SlayerTier.IV, 5, 1_000_000L, null, 0, "", 1L);

    @Test
    void theFirstHighlightThatAppliesWins() {
        // "Me" only inside a word, and the speaker's own name, are no mention.
        assertEquals(PartyChatHighlight.UNPAID_CUSTOMER, highlight(Optional.of(UNPAID), "mean", "Me", ALL));
        // With no order, the speaker's own name in the body is no mention, so the leader highlight
        // applies.
        assertEquals(PartyChatHighlight.PARTY_LEADER, highlight(Optional.empty(), "alex here", "Alex", ALL));
        // Moving the order to ACTIVE changes the highlight to active customer.
        assertEquals(PartyChatHighlight.ACTIVE_CUSTOMER, highlight(Optional.of(UNPAID.withStatus(CarryStatus.ACTIVE, 2L)), "hi", "Me", ALL));
        PartyChatPreferences noUnpaid = new PartyChatPreferences(true, true, true, true, true, true, false, true, true);
        assertEquals(PartyChatHighlight.WAITING_CUSTOMER, highlight(Optional.of(UNPAID), "hi", "Me", noUnpaid));
    }

    /**
     * Every case speaks as the leader Alex.
     */
    private static PartyChatHighlight highlight(Optional<CarryOrder> order, String body, String localName, PartyChatPreferences preferences) {
        return PartyChatPresentation.resolve(LEADER, order, body, localName, preferences).highlight();
    }
}
