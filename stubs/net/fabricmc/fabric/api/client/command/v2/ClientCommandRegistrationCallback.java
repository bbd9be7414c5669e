// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Fired by the host with a fresh client dispatcher each time the client command tree is built
 * (see {@link ClientCommands#rebuildActiveDispatcher}). The build context is not used by the mod and
 * is passed as a plain object.
 */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class,
            listeners -> (dispatcher, registryAccess) -> {
                for (ClientCommandRegistrationCallback listener : listeners) {
                    listener.register(dispatcher, registryAccess);
                }
            });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
