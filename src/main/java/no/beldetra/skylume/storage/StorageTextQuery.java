/*
 * Holds a search query lowercased with the root locale and split on whitespace, and tests indexed
 * text for containing every word.
 */
package no.beldetra.skylume.storage;

import java.util.Locale;
import java.util.regex.Pattern;

public final class StorageTextQuery {
    private static final Pattern WORDS = Pattern.compile("\\s+");

    private final String normalized;
    private final String[] words;

    public StorageTextQuery(String text) {
        this.normalized = normalize(text).trim();
        this.words = this.normalized.isBlank() ? new String[0] : WORDS.split(this.normalized);
    }

    public String normalized() {
        return this.normalized;
    }

    public boolean empty() {
        return this.words.length == 0;
    }

    /**
     * The test is a case-sensitive substring check per word, so indexedText must already be
     * lowercased to match. A query with no words matches any text.
     */
    public boolean matches(String indexedText) {
        for (String word : this.words) {
            if (!indexedText.contains(word)) {
                return false;
            }
        }

        return true;
    }

    public static String normalize(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }
}
