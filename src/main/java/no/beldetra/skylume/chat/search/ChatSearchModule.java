package no.beldetra.skylume.chat.search;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ChatSearchModule {
    /**
     * One process-wide history of the last 500 messages, shared by every caller.
     */
    private static final ChatSearchIndex INDEX = new ChatSearchIndex(500);

    private ChatSearchModule() {
    }

    public static void observe(Component message) {
        if (message != null) {
            // Stores the component's plain string with the local receive time in epoch
            // milliseconds.
            INDEX.add(message.getString(), System.currentTimeMillis());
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

    public static void open(Screen parent) {
        Minecraft.getInstance().openChatScreen(ChatComponent.ChatMethod.MESSAGE);
    }

    public static boolean consumeFocusRequest() {
        return false;
    }
}
