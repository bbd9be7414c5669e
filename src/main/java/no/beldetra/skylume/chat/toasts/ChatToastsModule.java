package no.beldetra.skylume.chat.toasts;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.chat.ChatNotificationDispatcher;
import no.beldetra.skylume.chat.copy.ChatCopyText;

/** Local toast notifications for received chat messages. */
public final class ChatToastsModule {
    /**
     * All chat toasts share this one id.
     */
    private static final SystemToast.SystemToastId CHAT_TOAST = new SystemToast.SystemToastId(5_000L);

    private ChatToastsModule() {
    }

    /**
     * Hands the message to the notification dispatcher, which matches it against the toast (and
     * popup) settings, applies the cooldown and calls show.
     */
    public static void observe(Component message) {
        ChatNotificationDispatcher.observe(message);
    }

    /**
     * Shows a toast titled by the reason (skylume.chat.toast.mention and so on) with the message
     * as one line of plain text, cut to previewLength characters with a trailing ellipsis. A null
     * message or reason, or NONE, shows nothing.
     */
    public static void show(Component message, ChatToastMatcher.Reason reason, int previewLength) {
        if (message == null || reason == null || reason == ChatToastMatcher.Reason.NONE) {
            return;
        }
        // Line breaks become spaces so the preview fits the toast's single text line.
        String text = ChatCopyText.normalize(message.getString()).replace('\n', ' ');
        // At least 2, so the cut below keeps one character before the ellipsis even when
        // previewLength is 0 or negative.
        int limit = Math.max(2, previewLength);
        // The ellipsis counts toward the limit: previewLength 10 with 15 characters gives 9
        // characters plus "…", which is 10.
        String preview = text.length() <= limit ? text : text.substring(0, limit - 1) + '\u2026';
        Minecraft client = Minecraft.getInstance();
        SystemToast.add(client.getToastManager(), CHAT_TOAST,
                Component.translatable("skylume.chat.toast." + reason.name().toLowerCase(Locale.ROOT)),
                Component.literal(preview));
    }
}
