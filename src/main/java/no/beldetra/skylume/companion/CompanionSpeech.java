/*
 * Describes one speech bubble's lifetime. create sets the end time to the enter animation plus a
 * hold that depends on text length plus the exit animation. alpha and scale derive fade and grow
 * values from the current time within that span.
 */
package no.beldetra.skylume.companion;

/** Speech bubble timing state. */
public record CompanionSpeech(
        String quoteId,
        String text,
        CompanionState emotion,
        CompanionSpeechPriority priority,
        long startedAtMillis,
        long endsAtMillis
) {
    public static final long ENTER_MILLIS = 180;
    public static final long EXIT_MILLIS = 350;
    public static final long MIN_HOLD_MILLIS = 7_000;
    public static final long MAX_HOLD_MILLIS = 11_000;
    private static final float START_SCALE = 0.94f;

    /**
     * The end time must come after the start time. Null text becomes an empty string.
     */
    public CompanionSpeech {
        if (endsAtMillis <= startedAtMillis) throw new IllegalArgumentException("speech duration");
        text = text == null ? "" : text;
    }

    public static CompanionSpeech create(String quoteId, String text, CompanionState emotion,
            CompanionSpeechPriority priority, long startedAtMillis) {
        // For a 60-code-point text the hold is 7000 + 36*70 = 9520, so the bubble ends 180 + 9520
        // + 350 = 10050 ms after it starts.
        long hold = holdDurationMillis(text);
        return new CompanionSpeech(quoteId, text, emotion, priority,
                startedAtMillis, startedAtMillis + ENTER_MILLIS + hold + EXIT_MILLIS);
    }

    /** Scales only the continuous hold; enter/exit animation durations stay fixed. */
    public static long holdDurationMillis(String text) {
        String safe = text == null ? "" : text;
        // Counts code points, so a surrogate pair counts as one character.
        int characters = safe.codePointCount(0, safe.length());
        // The first 24 code points are free and each further one adds 70 ms. From 82 code points
        // on, the 11,000 ms cap applies.
        long extra = Math.max(0, characters - 24) * 70L;
        return Math.min(MAX_HOLD_MILLIS, MIN_HOLD_MILLIS + extra);
    }

    public boolean visibleAt(long nowMillis) {
        return nowMillis >= startedAtMillis && nowMillis < endsAtMillis;
    }

    public float alpha(long nowMillis) {
        if (!visibleAt(nowMillis)) return 0;
        // Taking the minimum of the two ramps fades the bubble in over the first 180 ms and out
        // over the last 350 ms, with full opacity in between.
        float enter = clamp((nowMillis - startedAtMillis) / (float) ENTER_MILLIS);
        float exit = clamp((endsAtMillis - nowMillis) / (float) EXIT_MILLIS);
        return smoothstep(Math.min(enter, exit));
    }

    public float scale(long nowMillis) {
        // Only the enter ramp affects scale, so the bubble does not shrink while it fades out.
        if (!visibleAt(nowMillis)) return START_SCALE;
        float enter = smoothstep(clamp((nowMillis - startedAtMillis) / (float) ENTER_MILLIS));
        return START_SCALE + (1f - START_SCALE) * enter;
    }

    /** Bubbles remain anchored and never rise. */
    public float risePixels(long nowMillis) { return 0; }

    /**
     * Eases a ramp value that callers have already clamped to the range 0 to 1.
     */
    private static float smoothstep(float value) {
        return value * value * (3f - 2f * value);
    }

    private static float clamp(float value) { return Math.max(0f, Math.min(1f, value)); }
}
