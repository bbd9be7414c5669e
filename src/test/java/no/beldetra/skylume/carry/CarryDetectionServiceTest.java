/*
 * Drives the detection service with a clock that moves only when a test advances it. It shares
 * that clock with a session service that holds one active Voidgloom IV order of three carries for
 * Alex. Each decision the service publishes is collected in a list. The tests cover sidebar
 * evidence that only proposes a completion, chat completions that repeat within a short time, a
 * boss of the wrong slayer type, a paused session, and the boss-name parsers.
 */
package no.beldetra.skylume.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.state.ClientThreadExecutor;

/** Decisions the detection service takes from boss, sidebar and chat evidence for the active order. */
class CarryDetectionServiceTest {
    /**
     * Starts at 1,000,000 ms and changes only through addAndGet, so every timestamp in a test can
     * be traced by hand.
     */
    private final AtomicLong clock = new AtomicLong(1_000_000L);
    private final CarrySessionService session = new CarrySessionService(ClientThreadExecutor.direct(), clock::get);
    private final CarryDetectionService detection = new CarryDetectionService(session, clock::get);
    private final List<CarryDetectionDecision> decisions = new ArrayList<>();
    /**
     * Three ordered carries with a price of 0. Only the slayer type, the tier and the customer
     * matter to detection here.
     */
    private final UUID orderId = session.createOrder(CarryCustomer.create("Alex", 0L), SlayerType.VOIDGLOOM,
            SlayerTier.IV, 3, 0L, null, "");

    /**
     * JUnit builds a new instance for each test, so each test gets its own order, session and
     * decision list. The order is activated before subscribing, so detection has an active order
     * to match evidence against.
     */
    CarryDetectionServiceTest() {
        session.activateOrder(orderId);
        detection.subscribe(decisions::add);
    }

    /**
     * Moves the clock 5 s ahead before each signal, so a spawn and a death are 5,000 ms apart. The
     * tier is always IV and the owner is always "alex", so only the slayer type and the health
     * vary.
     */
    private void boss(CarryDetectionSignalType type, SlayerType slayer, double health) {
        clock.addAndGet(5_000L);
        detection.onSignal(new CarryDetectionSignal(type, clock.get(), "boss-1", slayer, SlayerTier.IV, "alex",
                health, 4.0, "Alex's Voidgloom Seraph IV"));
    }

    private int completed() {
        return session.snapshot().order(orderId).orElseThrow().completedCarries();
    }

    @Test
    void sidebarAloneWaitsForConfirmation() {
        // An active "Slay the boss!" sidebar publishes no decision by itself.
        detection.onScoreboardLines(List.of("SKYBLOCK", "Slayer Quest", "Voidgloom Seraph IV", "Slay the boss!"));
        assertTrue(decisions.isEmpty());
        clock.addAndGet(250L);
        // 250 ms later, "Boss slain!" leaves a LIKELY pending decision. It adds no carry until
        // confirmPending, and the second confirm returns false because the pending decision was
        // used up.
        detection.onScoreboardLines(List.of("SKYBLOCK", "Slayer Quest", "Voidgloom Seraph IV", "Boss slain!"));
        assertEquals(DetectionConfidence.LIKELY, detection.pendingDecision().orElseThrow().confidence());
        assertEquals(0, completed());
        assertTrue(detection.confirmPending());
        assertEquals(1, completed());
        assertFalse(detection.confirmPending());
    }

    @Test
    void aLaterQuestCompletionWithoutABossIsProposedAgainAfterAcceptOrIgnoreButARepeatInItsBucketIsNot() {
        // Trace: confirmed at 1,000,000, a repeat at 1,003,000 is suppressed, and one at 1,005,000
        // is proposed again. After an ignore at 1,010,000 the same pattern holds at 1,013,000 and
        // 1,015,000, so ignoring behaves like accepting.
        detection.onChatMessage("SLAYER QUEST COMPLETE!");
        assertTrue(detection.confirmPending());
        clock.addAndGet(3_000L);
        detection.onChatMessage("SLAYER QUEST COMPLETE!");
        assertTrue(detection.pendingDecision().isEmpty());
        clock.addAndGet(2_000L);
        detection.onChatMessage("SLAYER QUEST COMPLETE!");
        assertTrue(detection.confirmPending());
        assertEquals(2, completed());
        clock.addAndGet(5_000L);
        detection.onChatMessage("SLAYER QUEST COMPLETE!");
        detection.ignorePending();
        clock.addAndGet(3_000L);
        detection.onChatMessage("SLAYER QUEST COMPLETE!");
        assertTrue(detection.pendingDecision().isEmpty());
        clock.addAndGet(2_000L);
        detection.onChatMessage("SLAYER QUEST COMPLETE!");
        assertTrue(detection.confirmPending());
        assertEquals(3, completed());
    }

    @Test
    void wrongBossIsRejectedAndPausedSessionIsIgnored() {
        boss(CarryDetectionSignalType.BOSS_SPAWNED, SlayerType.SVEN, 100.0);
        boss(CarryDetectionSignalType.BOSS_DIED, SlayerType.SVEN, 0.0);
        // A Sven boss does not fit the Voidgloom order. It is published as REJECTED but left
        // nothing to confirm.
        assertEquals(DetectionConfidence.REJECTED, decisions.getLast().confidence());
        assertTrue(detection.pendingDecision().isEmpty());
        session.setPaused(true);
        detection.onChatMessage("SLAYER QUEST COMPLETE!");
        // The paused session adds no decision to the list; its single entry is the rejection,
        // since the spawn signal published none.
        assertEquals(1, decisions.size());
        assertEquals(0, completed());
    }

    @Test
    void atonedHorrorIsTierFiveAndOtherMobsAreNoBoss() {
        // "Atoned Horror" maps to Revenant tier V, while another mob name gives UNKNOWN.
        assertEquals(SlayerType.REVENANT, CarryDetectionService.parseSlayerType("Atoned Horror 10M❤"));
        assertEquals(SlayerTier.V, CarryDetectionService.parseTier("Atoned Horror 10M❤"));
        assertEquals(SlayerType.UNKNOWN, CarryDetectionService.parseSlayerType("Voidling Devotee"));
    }
}
