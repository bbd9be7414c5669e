/*
 * Bounds for the chat history size; clamp pins any int into 1 to 32767, so 0 becomes 1 and 40000
 * becomes 32767.
 */
package no.beldetra.skylume.chat;

public final class ChatHistoryLimits {
    public static final int MINIMUM = 1;
    public static final int MAXIMUM = 32767;
    public static final int DEFAULT = 16384;
    public static final int STEP = 16;

    private ChatHistoryLimits() {
    }

    public static int clamp(int value) {
        return Math.max(MINIMUM, Math.min(MAXIMUM, value));
    }
}
