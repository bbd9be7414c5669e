package no.beldetra.skylume.chat.copy;

import net.minecraft.ChatFormatting;

/** Turns chat text into the plain text that is copied and compared. */
public final class ChatCopyText {
    private ChatCopyText() {
    }

    /**
     * Removes legacy formatting codes (which servers also send inside literal text), turns CR LF
     * and CR line breaks into LF, drops spaces at line ends and trims the whole text. Null gives
     * an empty string.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced before a lone '\r', so a CR LF pair becomes one LF, not two.
        String plain = ChatFormatting.stripFormatting(text).replace("\r\n", "\n").replace('\r', '\n');
        // This runs after the line breaks are unified, so spaces before a former CR LF are dropped
        // too.
        return plain.replaceAll("[ \\t]+\\n", "\n").strip();
    }
}
