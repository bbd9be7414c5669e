/*
 * Counts back-to-back repeats of one message within a time window and reports each finished run
 * once as a Summary. accept is called for each incoming message and says whether to show it.
 * flushIfQuiet lets a caller emit the count once repeats stop. reportedOccurrences keeps the same
 * count from being reported twice.
 */
package no.beldetra.skylume.chat.compactor;

import java.util.Optional;

public final class ChatCompactionTracker {
    private final long duplicateWindowMillis;
    private String currentMessage = "";
    private int occurrences;
    private int reportedOccurrences;
    private long lastSeenAt;

    public ChatCompactionTracker(long duplicateWindowMillis) {
        // Windows below 250 ms are raised to 250.
        this.duplicateWindowMillis = Math.max(250L, duplicateWindowMillis);
    }

    public Decision accept(String message, long now) {
        String normalized = message == null ? "" : message;
        Optional<Summary> previous = Optional.empty();

        // A pending run is closed when a different message arrives or the window has lapsed; e.g.
        // three repeats followed by a new line yield display=true together with Summary(text, 3).
        if (occurrences > 1 && (!normalized.equals(currentMessage)
                || now - lastSeenAt > duplicateWindowMillis)) {
            previous = pendingSummary();
        }

        // Each repeat slides the window forward, because lastSeenAt moves to now.
        if (normalized.equals(currentMessage) && now - lastSeenAt <= duplicateWindowMillis) {
            occurrences++;
            lastSeenAt = now;
            return new Decision(false, previous);
        }

        currentMessage = normalized;
        occurrences = 1;
        reportedOccurrences = 1;
        lastSeenAt = now;
        return new Decision(true, previous);
    }

    public Optional<Summary> flushIfQuiet(long now, long quietMillis) {
        if (occurrences > 1 && occurrences != reportedOccurrences
                && now - lastSeenAt >= Math.max(100L, quietMillis)) {
            return pendingSummary();
        }
        return Optional.empty();
    }

    public void reset() {
        currentMessage = "";
        occurrences = 0;
        reportedOccurrences = 0;
        lastSeenAt = 0L;
    }

    private Optional<Summary> pendingSummary() {
        if (occurrences <= 1 || occurrences == reportedOccurrences) {
            return Optional.empty();
        }
        reportedOccurrences = occurrences;
        return Optional.of(new Summary(currentMessage, occurrences));
    }

    public record Decision(boolean display, Optional<Summary> summary) {
    }

    public record Summary(String message, int occurrences) {
    }
}
