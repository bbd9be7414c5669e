package no.beldetra.skylume.qol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Restoring the menu cursor relative to the window centre, only after an armed grab. */
class CursorRetentionStateTest {
    private static final long TIMEOUT = 500L;

    @Test
    void restoresRelativeToTheCentreOnlyWhenArmedAndEnabled() {
        CursorRetentionState state = new CursorRetentionState();
        // (300, 200) lies (-660, -340) from the centre (960, 540). With the new centre (1000, 580)
        // that becomes (340, 240).
        state.rememberOriginal(300, 200);
        state.rememberGrabCentre(960, 540, 1_000L, true);
        // The window grew in between: the position keeps its distance from the centre.
        assertEquals(new CursorRetentionState.Position(340, 240), state.consumeRestore(1000, 580, 1_400L, true, TIMEOUT));

        state.rememberOriginal(300, 200);
        state.rememberGrabCentre(960, 540, 1_000L, false);
        // A grab remembered with restore turned off does not arm one, even if it is on when
        // consumed.
        assertNull(state.consumeRestore(960, 540, 1_100L, true, TIMEOUT));

        // A grab with no free-cursor position just before it does not arm a restore.
        state.rememberGrabCentre(960, 540, 1_000L, true);
        // The previous consume already used up the original position.
        assertNull(state.consumeRestore(960, 540, 1_100L, true, TIMEOUT));
    }
}
