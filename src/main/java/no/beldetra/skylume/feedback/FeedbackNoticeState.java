/*
 * Keeps one shared notice in an atomic reference and replaces it on each show call, counting how
 * often an equal value returns within a time window. show builds the replacement inside
 * updateAndGet, so concurrent callers each see a consistent predecessor. Every replacement takes a
 * new sequence number, which keeps notices with equal fields distinguishable. clearIfCurrent
 * removes the notice only if nothing has replaced it since the caller read it.
 */
package no.beldetra.skylume.feedback;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the current notice and counts repetitions of an identical value shown again within the repeat window.
 */
public final class FeedbackNoticeState<T> {
    private final AtomicReference<Notice<T>> current = new AtomicReference<>();
    private final AtomicLong sequence = new AtomicLong();

    public Notice<T> show(T value, long shownAtNanos, long repeatWindowNanos) {
        Objects.requireNonNull(value, "value");
        // updateAndGet may rerun this lambda under contention, so sequence numbers can be skipped;
        // the caller gets whichever notice was stored.
        return current.updateAndGet(previous -> {
            // A repeat needs an equal value, a time no earlier than the previous show, and a gap
            // within the window; with the previous show at 1_000 and a window of 500, a show at
            // 1_500 repeats but one at 1_501 does not.
            boolean repeated = previous != null
                    && Objects.equals(previous.value(), value)
                    && shownAtNanos >= previous.shownAtNanos()
                    && shownAtNanos - previous.shownAtNanos() <= repeatWindowNanos;
            // The count is capped at 999, and any non-repeat starts again at 1.
            int repetitions = repeated ? Math.min(999, previous.repetitions() + 1) : 1;
            return new Notice<>(value, shownAtNanos, repetitions, sequence.incrementAndGet());
        });
    }

    public Notice<T> current() {
        return current.get();
    }

    public boolean clearIfCurrent(Notice<T> expected) {
        // compareAndSet compares by reference, so a caller holding an older notice cannot clear a
        // newer one even when its fields are equal; null returns false and leaves the state alone.
        return expected != null && current.compareAndSet(expected, null);
    }

    public void clear() {
        current.set(null);
    }

    public record Notice<T>(T value, long shownAtNanos, int repetitions, long sequence) {
    }
}
