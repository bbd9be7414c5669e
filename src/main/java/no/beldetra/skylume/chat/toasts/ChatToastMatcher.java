package no.beldetra.skylume.chat.toasts;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

import no.beldetra.skylume.chat.highlights.ChatHighlightMatcher;

/** Decides why a received chat message deserves a notification, if at all. */
public final class ChatToastMatcher {
    /**
     * Incoming whispers on any line: Hypixel's "From [RANK] Name: text" and the vanilla
     * "Name whispers to you: text".
     */
    private static final Pattern DIRECT_MESSAGE = Pattern.compile(
            "(?im)^(?:(?:\\[[^]]+]\\s*)*From\\s+(?:\\[[^]]+]\\s*)*[A-Za-z0-9_]{1,16}|[A-Za-z0-9_]{1,16}\\s+whispers\\s+to\\s+you)\\s*:");
    /** "[RANK] Name has invited you to join their party!" or "... to join Leader's party!". */
    private static final Pattern PARTY_INVITE = Pattern.compile(
            "(?i)\\bhas invited you to join (?:their|[A-Za-z0-9_]{1,16}'s) party!");

    private ChatToastMatcher() {
    }

    /**
     * Checks the enabled categories in this order: direct message, party invite, mention (the
     * complete player name), then the custom words; the first hit is the reason, NONE when nothing
     * matches. Formatting codes are ignored.
     */
    public static Reason classify(String message, String playerName, boolean mentions, boolean directMessages,
                                  boolean partyInvites, List<String> customWords, boolean caseSensitive) {
        if (message == null || message.isBlank()) {
            return Reason.NONE;
        }
        // Formatting is stripped before any pattern runs, so colour codes between a rank and a
        // name cannot break a match.
        String text = ChatFormatting.stripFormatting(message);
        // Direct messages win over mentions, so a whisper naming the player reports
        // DIRECT_MESSAGE, not MENTION.
        if (directMessages && DIRECT_MESSAGE.matcher(text).find()) {
            return Reason.DIRECT_MESSAGE;
        }
        // A party invite is classified before the mention check, so an invite naming the player is
        // reported as PARTY_INVITE.
        if (partyInvites && PARTY_INVITE.matcher(text).find()) {
            return Reason.PARTY_INVITE;
        }
        if (mentions && ChatHighlightMatcher.containsPlayerName(text, playerName)) {
            return Reason.MENTION;
        }
        // Custom words have no switch of their own; the list passed in decides whether anything
        // can match.
        if (ChatHighlightMatcher.containsAnyTerm(text, customWords, caseSensitive)) {
            return Reason.CUSTOM;
        }
        return Reason.NONE;
    }

    /** Why a message notifies; each reason but NONE has the title key skylume.chat.toast.<name>. */
    public enum Reason {
        NONE,
        MENTION,
        DIRECT_MESSAGE,
        PARTY_INVITE,
        CUSTOM
    }
}
