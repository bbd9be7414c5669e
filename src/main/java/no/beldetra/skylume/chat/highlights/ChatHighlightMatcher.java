/*
 * Provides text tests for chat highlighting. The player-name test matches only whole names. The
 * term test is a plain substring match that can optionally ignore case.
 */
package no.beldetra.skylume.chat.highlights;

import java.util.List;
import java.util.Locale;

public final class ChatHighlightMatcher {
    private ChatHighlightMatcher() {
    }

    /**
     * Case-insensitive whole-name search, where letters, digits and '_' count as parts of a name.
     * For "steve", the text "steve_2 and steve!" fails at index 0 because '_' follows, then the
     * search resumes one character later and succeeds at the second occurrence.
     */
    public static boolean containsPlayerName(String message, String playerName) {
        if (message == null || playerName == null || playerName.isBlank()) {
            return false;
        }

        String haystack = message.toLowerCase(Locale.ROOT);
        String needle = playerName.toLowerCase(Locale.ROOT);
        int from = 0;

        while (from <= haystack.length() - needle.length()) {
            int match = haystack.indexOf(needle, from);

            if (match < 0) {
                return false;
            }

            int end = match + needle.length();
            boolean leftBoundary = match == 0 || !isNameCharacter(haystack.charAt(match - 1));
            boolean rightBoundary = end == haystack.length() || !isNameCharacter(haystack.charAt(end));

            if (leftBoundary && rightBoundary) {
                return true;
            }

            // Moving on by one character, not past the whole match, also finds matches that
            // overlap the rejected one.
            from = match + 1;
        }

        return false;
    }

    /**
     * Unlike the name test, terms need no word boundaries, so "art" matches inside "party". Null
     * and blank terms are ignored.
     */
    public static boolean containsAnyTerm(String message, List<String> terms, boolean caseSensitive) {
        if (message == null || message.isEmpty() || terms == null || terms.isEmpty()) {
            return false;
        }

        String haystack = caseSensitive ? message : message.toLowerCase(Locale.ROOT);

        for (String term : terms) {
            if (term == null || term.isBlank()) {
                continue;
            }

            String needle = caseSensitive ? term : term.toLowerCase(Locale.ROOT);

            if (haystack.contains(needle)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isNameCharacter(char character) {
        return Character.isLetterOrDigit(character) || character == '_';
    }
}
