package no.beldetra.skylume.chat.search;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.chat.tabs.ChatMessageMetadata;

public final class ChatSearchModule {
    /**
     * One process-wide history of the last 500 messages, shared by every caller.
     */
    private static final ChatSearchIndex INDEX = new ChatSearchIndex(500);
    /** Set by open and taken by the next chat screen, which then shows and focuses its search field. */
    private static boolean focusRequested;

    private ChatSearchModule() {
    }

    public static void observe(Component message) {
        if (message != null) {
            // Stores the component's plain string with the local receive time in epoch
            // milliseconds.
            INDEX.add(message.getString(), System.currentTimeMillis());
        }
    }

    /** Stores a tabbed message's plain text with the time it was received. */
    public static void observe(ChatMessageMetadata metadata) {
        if (metadata != null) {
            INDEX.add(metadata.plainText(), metadata.receivedAt());
        }
    }

    public static List<ChatSearchEntry> search(String query) {
        return INDEX.search(query);
    }

    public static int size() {
        return INDEX.size();
    }

    public static void clear() {
        INDEX.clear();
    }

    /** Opens the chat screen with its search field shown and focused; the parent is not used. */
    public static void open(Screen parent) {
        focusRequested = true;
        Minecraft.getInstance().openChatScreen(ChatComponent.ChatMethod.MESSAGE);
    }

    /** True once after open: whether the chat screen being set up should focus its search field. */
    public static boolean consumeFocusRequest() {
        boolean requested = focusRequested;
        focusRequested = false;
        return requested;
    }
}
