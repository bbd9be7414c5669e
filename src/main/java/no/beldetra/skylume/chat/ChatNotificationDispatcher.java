/*
 * Checks each incoming chat message against two separately configured matchers, one for toasts and
 * one for popups, and shows each match unless the same text already fired that channel within its
 * cooldown. Each channel keeps its own last text and time in static fields, which reset clears
 * along with the popup overlay. Either channel can be limited to when the chat screen is closed.
 */
package no.beldetra.skylume.chat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.ChatPopupOverlay;
import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.chat.rules.ChatNotificationMatcher;
import no.beldetra.skylume.chat.toasts.ChatToastsModule;

/** Routes received chat messages to both the toast and the popup notifications. */
public final class ChatNotificationDispatcher {
    /**
     * Last text and time that produced a toast, used only for the cooldown check; the popup pair
     * below mirrors it.
     */
    private static long lastToastAt;
    private static String lastToastText = "";
    private static long lastPopupAt;
    private static String lastPopupText = "";

    private ChatNotificationDispatcher() {
    }

    public static void observe(Component message) {
        if (message == null) return;
        SkyLumeSettings settings = SkyLumeSettings.get();
        if (!settings.chatToastsEnabled && !settings.chatPopupsEnabled) return;
        Minecraft client = Minecraft.getInstance();
        // Falls back to the account name before a player entity exists, so the matcher always gets
        // a name.
        String playerName = client.player == null ? client.getUser().getName() : client.player.getName().getString();
        String text = message.getString();
        long now = System.currentTimeMillis();

        if (settings.chatToastsEnabled && (!settings.chatToastsOnlyWhenChatClosed || !(client.screen instanceof ChatScreen))) {
            ChatNotificationMatcher.Result toast = ChatNotificationMatcher.match(text, playerName,
                    settings.chatToastMentions, settings.chatToastDirectMessages,
                    settings.chatToastPartyInvites, settings.chatToastCustomTerms,
                    settings.chatToastCaseSensitive, settings.chatToastTerms,
                    settings.chatToastRules, false);
            // Only a shown message updates the stored text and time, so repeats inside the
            // cooldown don't extend it.
            if (toast.matched() && !duplicate(text, now, lastToastText, lastToastAt, settings.chatToastCooldownSeconds)) {
                lastToastText = text;
                lastToastAt = now;
                ChatToastsModule.show(message, toast.reason(), settings.chatToastPreviewLength);
            }
        }

        if (settings.chatPopupsEnabled && (!settings.chatPopupsOnlyWhenChatClosed || !(client.screen instanceof ChatScreen))) {
            // Unlike toasts, popups pass an empty term list and true as the last argument.
            ChatNotificationMatcher.Result popup = ChatNotificationMatcher.match(text, playerName,
                    settings.chatPopupMentions, settings.chatPopupDirectMessages,
                    settings.chatPopupPartyInvites, settings.chatPopupCustomRules,
                    settings.chatPopupCaseSensitive, List.of(), settings.chatPopupRules, true);
            if (popup.matched() && !duplicate(text, now, lastPopupText, lastPopupAt, settings.chatPopupCooldownSeconds)) {
                lastPopupText = text;
                lastPopupAt = now;
                ChatPopupOverlay.show(message, popup.reason(), popup.rule());
            }
        }
    }

    public static void reset() {
        lastToastAt = 0;
        lastToastText = "";
        lastPopupAt = 0;
        lastPopupText = "";
        ChatPopupOverlay.clear();
    }

    private static boolean duplicate(String text, long now, String previous, long previousAt, int seconds) {
        // A cooldown of 0 or less disables suppression; with 5 seconds, the same text 4,999 ms
        // later is dropped and at 5,000 ms shows again.
        return seconds > 0 && text.equals(previous) && now - previousAt < seconds * 1000L;
    }
}
