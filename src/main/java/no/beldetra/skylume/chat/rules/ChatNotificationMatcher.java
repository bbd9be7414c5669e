/*
 * Decides whether a chat message should notify and why, by combining the built-in categories from
 * ChatToastMatcher.classify with an ordered list of authored rules. The rulesFirst flag sets which
 * source is consulted first, and the first hit wins. The hit is wrapped in a Result, which carries
 * the matching rule only when an authored rule matched.
 */
package no.beldetra.skylume.chat.rules;

import java.util.List;

import no.beldetra.skylume.chat.toasts.ChatToastMatcher;

/** Selects the first matching built-in category or authored notification rule. */
public final class ChatNotificationMatcher {
    private ChatNotificationMatcher() {}

    public static Result match(
        String message,
        String playerName,
        boolean mentions,
        boolean directMessages,
        boolean partyInvites,
        boolean customWordsEnabled,
        boolean caseSensitive,
        List<String> customWords,
        List<ChatMatchRule> rules,
        boolean rulesFirst
    ) {
        if (rulesFirst) {
            var rule = firstMatchingRule(message, customWordsEnabled, rules);
            if (rule != null) return new Result(ChatToastMatcher.Reason.CUSTOM, rule);
        }

        var reason = ChatToastMatcher.classify(
            message,
            playerName,
            mentions,
            directMessages,
            partyInvites,
            customWordsEnabled && customWords != null ? customWords : List.of(),
            caseSensitive
        );
        // Example: with rulesFirst false, a message that both mentions the player and satisfies a
        // rule returns the built-in reason with a null rule.
        if (reason != ChatToastMatcher.Reason.NONE) return new Result(reason, null);

        if (!rulesFirst) {
            var rule = firstMatchingRule(message, customWordsEnabled, rules);
            if (rule != null) return new Result(ChatToastMatcher.Reason.CUSTOM, rule);
        }
        return Result.NONE;
    }

    private static ChatMatchRule firstMatchingRule(
        String message,
        boolean customWordsEnabled,
        List<ChatMatchRule> rules
    ) {
        // Authored rules share the custom-words switch, so turning it off disables both custom
        // words and rules. List order decides which rule wins, and null entries are skipped.
        if (!customWordsEnabled || rules == null) return null;
        for (var rule : rules) {
            if (rule != null && rule.matches(message)) return rule;
        }
        return null;
    }

    public record Result(ChatToastMatcher.Reason reason, ChatMatchRule rule) {
        private static final Result NONE = new Result(ChatToastMatcher.Reason.NONE, null);
        public boolean matched() { return reason != ChatToastMatcher.Reason.NONE; }
    }
}
