package no.beldetra.skylume.chat.toasts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.chat.toasts.ChatToastMatcher.Reason;

/** Why a received line gives a chat toast. */
class ChatToastMatcherTest {
    private static Reason classify(String message) {
        return ChatToastMatcher.classify(message, "Alex", true, true, true, List.of("Necron"), false);
    }

    @Test
    void eachCategoryHasItsReason() {
        assertEquals(Reason.DIRECT_MESSAGE, classify("§dFrom §b[MVP§c+§b] Steve§7: hey Alex, dungeons?"));
        assertEquals(Reason.DIRECT_MESSAGE, classify("Steve whispers to you: hi"));
        assertEquals(Reason.PARTY_INVITE, classify("-----\n[VIP] Steve has invited you to join their party!\nYou have 60 seconds"));
        assertEquals(Reason.MENTION, classify("Guild > Steve: alex, come here"));
        assertEquals(Reason.CUSTOM, classify("Party > Steve: necron is down"));
    }

    @Test
    void partialNamesOwnWhispersAndDisabledCategoriesGiveNone() {
        assertEquals(Reason.NONE, classify("Guild > Steve: Alexander joined"));
        assertEquals(Reason.NONE, classify("To Steve: hello"));
        assertEquals(Reason.NONE, ChatToastMatcher.classify("From Steve: Alex?", "Alex", false, false, true, List.of(), false));
    }
}
