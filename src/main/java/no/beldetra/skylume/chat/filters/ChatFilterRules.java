/*
 * Decides whether a chat message should be hidden. Structured match rules are checked first, then
 * legacy phrases. Phrases match as case-insensitive substrings after trimming.
 */
package no.beldetra.skylume.chat.filters;

import java.util.List;
import java.util.Locale;

import no.beldetra.skylume.chat.rules.ChatMatchRule;

public final class ChatFilterRules {
    private ChatFilterRules() {
    }

    /**
     * Uses legacy phrases only, with no structured rules.
     */
    public static boolean shouldHide(String message, List<String> phrases) {
        return shouldHide(message, phrases, List.of());
    }

    public static boolean shouldHide(String message, List<String> legacyPhrases, List<ChatMatchRule> rules) {
        if (message == null) {
            return false;
        }

        // Any one matching rule hides the message; null rules are skipped.
        if (rules != null) {
            for (ChatMatchRule rule : rules) {
                if (rule != null && rule.matches(message)) {
                    return true;
                }
            }
        }

        if (message == null || legacyPhrases == null || legacyPhrases.isEmpty()) {
            return false;
        }

        String haystack = message.toLowerCase(Locale.ROOT);

        for (String phrase : legacyPhrases) {
            if (phrase == null) {
                continue;
            }

            // Blank phrases become empty needles and are skipped, so they never hide every
            // message. For example, " Sale " becomes "sale" and hides "Big SALE now".
            String needle = phrase.strip().toLowerCase(Locale.ROOT);

            if (!needle.isEmpty() && haystack.contains(needle)) {
                return true;
            }
        }

        return false;
    }
}
