/*
 * Keeps a synchronized list of recent chat messages in arrival order, capped at a fixed capacity,
 * and answers case-insensitive substring searches newest first.
 */
package no.beldetra.skylume.chat.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ChatSearchIndex {
    private final int capacity;
    private final ArrayList<ChatSearchEntry> entries = new ArrayList<>();

    public ChatSearchIndex(int capacity) {
        // A capacity of zero or below is raised to one, so the list keeps at least the latest
        // accepted message.
        this.capacity = Math.max(1, capacity);
    }

    public synchronized void add(String text, long receivedAt) {
        if (text == null || text.isBlank()) {
            return;
        }
        entries.add(new ChatSearchEntry(receivedAt, text));
        // Drops the oldest entries first; with capacity 2 holding a and b, adding c leaves b and
        // c.
        while (entries.size() > capacity) {
            entries.removeFirst();
        }
    }

    public synchronized List<ChatSearchEntry> search(String query) {
        String needle = query == null ? "" : query.strip().toLowerCase(Locale.ROOT);
        List<ChatSearchEntry> matches = new ArrayList<>();
        // Walks from the end so results come newest first; a null or blank query matches every
        // entry.
        for (int index = entries.size() - 1; index >= 0; index--) {
            ChatSearchEntry entry = entries.get(index);
            if (needle.isEmpty() || entry.text().toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(entry);
            }
        }
        return List.copyOf(matches);
    }

    public synchronized String latest() {
        return entries.isEmpty() ? "" : entries.getLast().text();
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized void clear() {
        entries.clear();
    }
}
