// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.command.v2;

import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * The source of a client command. Every member has a default, so the host can run commands with
 * {@code new FabricClientCommandSource() {}}.
 */
public interface FabricClientCommandSource extends SharedSuggestionProvider {
    /** Adds the message to the chat in red. */
    default void sendError(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }

    /** Names of the players in the tab list; none without a connection. */
    default Collection<String> getOnlinePlayerNames() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? List.of()
                : connection.getOnlinePlayers().stream().map(info -> info.getProfile().name()).toList();
    }
}
