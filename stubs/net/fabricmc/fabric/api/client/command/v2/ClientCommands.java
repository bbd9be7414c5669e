// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/**
 * Builders for client command nodes, and the one client dispatcher the host runs typed commands
 * through: {@code getActiveDispatcher().execute(commandWithoutSlash, source)}.
 */
public final class ClientCommands {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommands() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The current client dispatcher, or null before the host built one. */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /**
     * Builds a new client dispatcher: fires the registration event on it and makes it the active
     * one.
     */
    public static CommandDispatcher<FabricClientCommandSource> rebuildActiveDispatcher(Object registryAccess) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess);
        activeDispatcher = dispatcher;
        return dispatcher;
    }
}
