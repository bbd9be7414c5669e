// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;

/**
 * Fired by the host for every received message, in the order ALLOW, MODIFY, then the observer
 * event. An ALLOW event is false as soon as one listener returns false (later ones are skipped);
 * MODIFY_GAME passes each listener's result to the next. For player chat the signed message,
 * sender profile and chat type are not used by the mod and are passed as plain objects.
 */
public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class,
            listeners -> (message, overlay) -> {
                for (AllowGame listener : listeners) {
                    if (!listener.allowReceiveGameMessage(message, overlay)) {
                        return false;
                    }
                }
                return true;
            });
    public static final Event<ModifyGame> MODIFY_GAME = EventFactory.createArrayBacked(ModifyGame.class,
            listeners -> (message, overlay) -> {
                for (ModifyGame listener : listeners) {
                    message = listener.modifyReceivedGameMessage(message, overlay);
                }
                return message;
            });
    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class,
            listeners -> (message, overlay) -> {
                for (Game listener : listeners) {
                    listener.onReceiveGameMessage(message, overlay);
                }
            });
    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
            listeners -> (message, signedMessage, sender, parameters, receptionTimestamp) -> {
                for (AllowChat listener : listeners) {
                    if (!listener.allowReceiveChatMessage(message, signedMessage, sender, parameters, receptionTimestamp)) {
                        return false;
                    }
                }
                return true;
            });
    public static final Event<Chat> CHAT = EventFactory.createArrayBacked(Chat.class,
            listeners -> (message, signedMessage, sender, parameters, receptionTimestamp) -> {
                for (Chat listener : listeners) {
                    listener.onReceiveChatMessage(message, signedMessage, sender, parameters, receptionTimestamp);
                }
            });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface ModifyGame {
        Component modifyReceivedGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowReceiveChatMessage(Component message, Object signedMessage, Object sender,
                Object parameters, Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(Component message, Object signedMessage, Object sender,
                Object parameters, Instant receptionTimestamp);
    }
}
