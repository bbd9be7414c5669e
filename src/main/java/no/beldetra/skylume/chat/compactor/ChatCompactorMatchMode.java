package no.beldetra.skylume.chat.compactor;

/** Controls how far back duplicate messages are searched. */
public enum ChatCompactorMatchMode {
    /** Compare only the newest message. */
    CONSECUTIVE,
    /** Search the configured number of recent messages. */
    RECENT_MESSAGES,
    /** Search as many recent messages as fit on one chat page. */
    VISIBLE_CHAT;

    /**
     * Any unrecognised value behaves as comparing only the newest message.
     */
    public static ChatCompactorMatchMode fromConfig(String value) {
        try {
            return valueOf(value == null ? "" : value);
        } catch (IllegalArgumentException exception) {
            return CONSECUTIVE;
        }
    }
}
