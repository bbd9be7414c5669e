package no.beldetra.skylume.partycommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Recording, changing and clearing downtime requests. */
class DowntimeRequestStateTest {
    @Test
    void oneRequestPerPlayerUntilRemovedOrCleared() {
        DowntimeRequestState state = new DowntimeRequestState();
        assertTrue(state.request("Alex", "food", 1L));
        assertFalse(state.request("alex", "food", 2L));
        assertTrue(state.request("ALEX", "  ", 3L));
        assertTrue(state.request("Bea", "ah", 4L));
        assertEquals(List.of(new DowntimeRequest("ALEX", "alex", DowntimeRequestState.DEFAULT_REASON, 3L),
                new DowntimeRequest("Bea", "bea", "ah", 4L)), state.snapshot());

        assertTrue(state.remove(" alex"));
        assertFalse(state.remove("Alex"));
        state.clear();
        assertTrue(state.isEmpty());
    }
}
