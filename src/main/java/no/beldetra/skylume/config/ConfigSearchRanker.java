package no.beldetra.skylume.config;

import java.util.Locale;

/**
 * Scores how well a settings search query matches one text of the config screen, ignoring case
 * and surrounding spaces; 0 means no match. The whole text equal to the query scores best, then
 * the text starting with it, then a word starting with it, then the query anywhere inside, then
 * every word of a multi-word query found somewhere in the text. The kind of text weighs the
 * score: names count more than descriptions, and a match only in an option's value least.
 */
public final class ConfigSearchRanker {
    private static final int EXACT = 100;
    private static final int PREFIX = 80;
    private static final int WORD_PREFIX = 60;
    private static final int CONTAINS = 40;
    private static final int ALL_WORDS = 20;

    private ConfigSearchRanker() {
    }

    /** For example "chat" scores 400 against the category "Chat" and 240 against "Chat search". */
    public static int score(String query, String text, Field field) {
        String needle = normalize(query);
        String haystack = normalize(text);
        if (needle.isEmpty() || haystack.isEmpty()) {
            return 0;
        }
        return match(needle, haystack) * field.weight;
    }

    private static int match(String needle, String haystack) {
        if (haystack.equals(needle)) {
            return EXACT;
        }
        if (haystack.startsWith(needle)) {
            return PREFIX;
        }
        int at = haystack.indexOf(needle);
        if (at < 0) {
            for (String word : needle.split("\\s+")) {
                if (!haystack.contains(word)) {
                    return 0;
                }
            }
            return ALL_WORDS;
        }
        // A word start is any match right after a character that is not a letter or digit.
        for (; at >= 0; at = haystack.indexOf(needle, at + 1)) {
            if (!Character.isLetterOrDigit(haystack.charAt(at - 1))) {
                return WORD_PREFIX;
            }
        }
        return CONTAINS;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /** The kind of text matched, with its weight. */
    public enum Field {
        CATEGORY(4),
        GROUP(3),
        OPTION(4),
        DESCRIPTION(2),
        VALUE(1);

        private final int weight;

        Field(int weight) {
            this.weight = weight;
        }
    }
}
