package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import no.beldetra.skylume.carry.CarryCustomer;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarryStatus;
import no.beldetra.skylume.carry.SlayerTier;
import no.beldetra.skylume.carry.SlayerType;

import org.junit.jupiter.api.Test;

/** Labels and highlights of a decorated party chat line. */
class PartyChatPresentationTest {
    private static final PartyChatPreferences ALL = new PartyChatPreferences(true, true, true, true, true, true, true, true, true);
    private static final PartyMember LEADER = PartyMember.create("Alex", 1L).withRank(PartyRank.LEADER, 1L)
            .withPlannedClass(DungeonClass.MAGE, 40, DungeonRoleSource.PARTY_FINDER, RoleConfidence.HIGH, false, 1L);
    private static final CarryOrder ORDER = CarryOrder.create(UUID.randomUUID(), CarryCustomer.create("Alex", 1L),
            SlayerType.VOIDGLOOM, SlayerTier.IV, 5, 1_000_000L, null, 0, "", 1L);

    @Test
    void labelsFormThePrefixAndAMentionWinsTheHighlight() {
        PartyChatPresentation presentation = PartyChatPresentation.resolve(LEADER, Optional.of(ORDER), "ready, me?", "Me", ALL);
        assertEquals(List.of("Leader", "Mage", "Carry 0/5"), presentation.labels());
        assertEquals("[Leader | Mage | Carry 0/5] ", presentation.prefix());
        assertEquals(PartyChatHighlight.MENTION, presentation.highlight());
        assertTrue(presentation.carryCustomer());
        // "mean" only contains the name inside a word.
        assertEquals(PartyChatHighlight.UNPAID_CUSTOMER,
                PartyChatPresentation.resolve(LEADER, Optional.of(ORDER), "mean", "Me", ALL).highlight());
    }

    @Test
    void customerStateThenLeaderDecideTheHighlight() {
        CarryOrder active = ORDER.withStatus(CarryStatus.ACTIVE, 2L);
        assertEquals(PartyChatHighlight.ACTIVE_CUSTOMER,
                PartyChatPresentation.resolve(LEADER, Optional.of(active), "hi", "Me", ALL).highlight());
        PartyChatPreferences noUnpaid = new PartyChatPreferences(false, false, false, false, true, true, false, true, true);
        PartyChatPresentation waiting = PartyChatPresentation.resolve(LEADER, Optional.of(ORDER), "hi", "Me", noUnpaid);
        assertEquals(PartyChatHighlight.WAITING_CUSTOMER, waiting.highlight());
        assertEquals("", waiting.prefix());
        PartyChatPresentation plain = PartyChatPresentation.resolve(LEADER, Optional.empty(), "hi", "Me", noUnpaid);
        assertEquals(PartyChatHighlight.PARTY_LEADER, plain.highlight());
        assertFalse(plain.carryCustomer());
    }
}
