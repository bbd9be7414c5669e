/*
 * Checks three lines for which the toast matcher gives no reason.
 */
package no.beldetra.skylume.chat.toasts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.chat.toasts.ChatToastMatcher.Reason;

/** Why a received line gives a chat toast. */
class ChatToastMatcherTest {
    private static Reason classify(String message) {
        // Classifies as player "Alex" with the first three flags on and "Necron" as the only
        // keyword.
        return ChatToastMatcher.classify(message, "Alex", true, true, true, List.of("Necron"), false);
    }

    @Test
    void partialNamesOwnWhispersAndDisabledCategoriesGiveNone() {
        // "Alexander" contains "Alex" but does not count as a mention of it.
        assertEquals(Reason.NONE, classify("Guild > Steve: Alexander joined"));
        // A whisper the player sent out gives no toast.
        assertEquals(Reason.NONE, classify("To Steve: hello"));
        // An incoming whisper naming Alex gives no toast once the first two flags are off.
        assertEquals(Reason.NONE, ChatToastMatcher.classify("From Steve: Alex?", "Alex", false, false, true, List.of(), false));
    }
}
