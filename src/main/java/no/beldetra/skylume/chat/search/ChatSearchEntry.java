package no.beldetra.skylume.chat.search;

/**
 * A searchable chat message snapshot.
 */
public record ChatSearchEntry(long receivedAt, String text) {
    /**
     * A null text becomes empty so search can call text() without a null check.
     */
    public ChatSearchEntry {
        text = text == null ? "" : text;
    }
}
