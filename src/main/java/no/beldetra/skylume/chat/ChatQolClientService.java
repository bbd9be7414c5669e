package no.beldetra.skylume.chat;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.chat.compactor.ChatCompactorModule;
import no.beldetra.skylume.chat.copy.ChatCopyModule;
import no.beldetra.skylume.chat.filters.ChatFiltersModule;
import no.beldetra.skylume.chat.highlights.ChatHighlightsModule;
import no.beldetra.skylume.chat.search.ChatSearchModule;
import no.beldetra.skylume.chat.toasts.ChatToastsModule;

public final class ChatQolClientService {
    private static boolean initialized;

    private ChatQolClientService() {
    }

    /**
     * Idempotent: repeated calls register the listeners only once, otherwise every message would
     * be filtered and observed multiple times.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Allow handlers decide visibility; returning false hides the message before the observe
        // handlers see it.
        ClientReceiveMessageEvents.ALLOW_GAME.register(
                ChatQolClientService::allowGame
        );
        ClientReceiveMessageEvents.ALLOW_CHAT.register(
                (message, signedMessage, sender, params, receivedAt) -> allowChat(message)
        );
        // Observers run only for messages that were let through, and the overlay (action bar) text
        // is ignored there. Game messages are observed as received, then get their highlight colour
        // and are merged with an earlier identical line.
        ClientReceiveMessageEvents.MODIFY_GAME.register(ChatQolClientService::modifyGame);
        ClientReceiveMessageEvents.CHAT.register(
                (message, signedMessage, sender, params, receivedAt) -> observe(message, false)
        );
    }

    public static void tick(Minecraft client) {
    }

    public static void resetTransient() {
        ChatCompactorModule.reset();
        ChatNotificationDispatcher.reset();
        ChatSearchModule.clear();
    }

    /**
     * The message is observed before it changes, so a repeat keeps its text (and its notification
     * cooldown). Highlights apply only when enabled; action-bar text is never compacted, since it
     * does not go to the chat.
     */
    private static Component modifyGame(Component message, boolean overlay) {
        observe(message, overlay);
        Component shown = SkyLumeSettings.get().chatHighlightsEnabled
                ? ChatHighlightsModule.decorate(message, overlay) : message;
        return overlay ? shown : ChatCompactorModule.compact(Minecraft.getInstance().gui.getChat(), shown);
    }

    /**
     * Filtering applies only when enabled; otherwise every game message is shown.
     */
    private static boolean allowGame(Component message, boolean overlay) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        if (settings.chatFiltersEnabled && !ChatFiltersModule.allow(message, overlay)) {
            return false;
        }
        return true;
    }

    /**
     * Player chat never comes as an overlay, so the filter is asked with overlay false.
     */
    private static boolean allowChat(Component message) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        if (settings.chatFiltersEnabled && !ChatFiltersModule.allow(message, false)) {
            return false;
        }
        return true;
    }

    private static void observe(Component message, boolean overlay) {
        if (message == null || overlay) {
            return;
        }
        SkyLumeSettings settings = SkyLumeSettings.get();
        if (settings.chatCopyEnabled) {
            ChatCopyModule.observe(message);
        }
        if (settings.chatSearchEnabled) {
            ChatSearchModule.observe(message);
        }
        if (settings.chatToastsEnabled || settings.chatPopupsEnabled) {
            ChatToastsModule.observe(message);
        }
    }
}
