/*
 * Maps the time since a notice appeared to an opacity from 0 to 1: a 180 ms smoothstep rise, a
 * 3,200 ms hold at full opacity, and a 1,820 ms smoothstep fall, 5,200 ms in all.
 */
package no.beldetra.skylume.feedback;

/**
 * Fade-in, hold and fade-out timing for on-screen feedback notices.
 */
public final class FeedbackTimeline {
    public static final long FADE_IN_MILLIS = 180L;
    public static final long HOLD_MILLIS = 3_200L;
    public static final long FADE_OUT_MILLIS = 1_820L;
    public static final long TOTAL_MILLIS = FADE_IN_MILLIS + HOLD_MILLIS + FADE_OUT_MILLIS;

    private FeedbackTimeline() {
    }

    public static float alpha(long elapsedMillis) {
        // Negative times and anything at or past 5,200 ms give 0.
        if (elapsedMillis < 0 || elapsedMillis >= TOTAL_MILLIS) {
            return 0.0f;
        }
        if (elapsedMillis < FADE_IN_MILLIS) {
            return smoothStep(elapsedMillis / (float) FADE_IN_MILLIS);
        }
        long fadeOutStart = FADE_IN_MILLIS + HOLD_MILLIS;
        // The hold includes its end point, so 3,380 ms still gives 1.
        if (elapsedMillis <= fadeOutStart) {
            return 1.0f;
        }

        // At 4,290 ms, progress is (4,290 − 3,380) / 1,820 = 0.5, smoothStep gives 0.5, and alpha
        // is 0.5.
        float progress = (float) (elapsedMillis - fadeOutStart) / (float) FADE_OUT_MILLIS;
        return 1.0f - smoothStep(progress);
    }

    public static boolean expired(long elapsedMillis) {
        return elapsedMillis >= TOTAL_MILLIS;
    }

    private static float smoothStep(float value) {
        float t = Math.max(0.0f, Math.min(1.0f, value));
        // 3t² − 2t³ on the clamped input, flat at both ends, so the fades start and stop gently.
        return t * t * (3.0f - 2.0f * t);
    }
}
