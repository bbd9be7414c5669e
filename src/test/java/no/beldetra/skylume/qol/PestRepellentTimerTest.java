/*
 * Drives PestRepellentTimer through chat, tab-list and menu text on a clock the tests move by
 * hand, checking the status text after each reading. Chat starts a timer, while tab and menu
 * readings can shorten it or end it. The one-minute warning is taken by polling takeWarning.
 */
package no.beldetra.skylume.qol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The repellent timer driven by chat, tab-list and menu readings on a fake clock. */
class PestRepellentTimerTest {
    private long now = 1_000_000L;
    /**
     * The supplier reads the field each time, so adding to now moves the timer's clock.
     */
    private final PestRepellentTimer timer = new PestRepellentTimer(() -> now);

    @Test
    void chatStartsTheTimerAndItWarnsOnceUnderAMinute() {
        // Before any reading the timer asks the player to open /effects.
        assertEquals("Repellent: unknown — open /effects", timer.status());
        // Colour codes in the message are ignored; "4x" gives the MAX label and "1h" gives 60:00.
        timer.observeChat("§a§lYUM! §ePests will now spawn §a4x §eless while you break crops for the next §a1h§e!");
        assertEquals("Repellent MAX: 60:00", timer.status());
        // 3,540,000 ms is 59 minutes, leaving exactly one minute; the warning is handed out once,
        // then takeWarning gives false.
        now += 3_540_000L;
        assertTrue(timer.takeWarning());
        assertFalse(timer.takeWarning());
        // The last 60 seconds run out, so the timer is inactive.
        now += 60_000L;
        assertEquals("Repellent: inactive", timer.status());
    }

    @Test
    void tabLinesCorrectTheExpiryOnlyDownwardAndCanEndIt() {
        timer.observeChat("YUM! Pests will now spawn 2x less while you break crops for the next 30m!");
        // The 20m tab reading lowers the 30:00 expiry to 21:00, not 20:00.
        timer.observeTab("Repellent: Regular (20m)");
        assertEquals("Repellent Regular: 21:00", timer.status());
        // The exact menu reading of 19:30 lowers it further.
        timer.observeMenu("Pest Repellent I", "Remaining: 19:30");
        assertEquals("Repellent Regular: 19:30", timer.status());
        // A tab line of None ends the timer at once.
        timer.observeTab("Repellent: None");
        assertEquals("Repellent: inactive", timer.status());
    }
}
