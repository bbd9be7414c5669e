/*
 * Makes user-defined command aliases work on the client by watching the connection's command
 * dispatcher and adding completion nodes for enabled aliases. tick() detects a new dispatcher and
 * rebuilds the nodes, while refresh() rebuilds them after settings change. handleOutgoing()
 * intercepts a typed command, resolves a matching alias, sends the result in its place and returns
 * true when it consumed the input. insertedNodes records only the nodes this class added, so
 * removal never touches commands that came from the server.
 */
package no.beldetra.skylume;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.commands.CommandAliasDefinition;
import no.beldetra.skylume.mixin.CommandNodeAccessor;

public final class CommandAliasService {
    /**
     * Last dispatcher seen; compared by identity so a replaced command tree triggers a rebuild.
     */
    private static CommandDispatcher<ClientSuggestionProvider> dispatcher;
    private static final Map<String, CommandNode<ClientSuggestionProvider>> insertedNodes = new HashMap<>();
    /**
     * If sending the resolved command passes back through handleOutgoing, this flag makes that
     * call return false so the result is not expanded a second time.
     */
    private static boolean sendingResolvedCommand;

    private CommandAliasService() {
    }

    public static void tick(Minecraft client) {
        if (client.getConnection() == null) {
            dispatcher = null;
            insertedNodes.clear();
            return;
        }
        CommandDispatcher<ClientSuggestionProvider> current = client.getConnection().getCommands();
        // A different dispatcher object means a fresh command tree; the recorded nodes belonged to
        // the old tree, so the map is cleared without removing them, and the nodes are added
        // again.
        if (current != dispatcher) {
            dispatcher = current;
            insertedNodes.clear();
            rebuildSuggestions();
        }
    }

    public static void refresh() {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            return;
        }
        // Removes earlier inserted nodes and adds new ones on the current tree, so settings
        // changes show up without reconnecting.
        dispatcher = client.getConnection().getCommands();
        rebuildSuggestions();
    }

    public static boolean handleOutgoing(String rawCommand) {
        if (sendingResolvedCommand || !SkyLumeSettings.get().commandAliasesEnabled) {
            return false;
        }
        String trimmed = rawCommand == null ? "" : rawCommand.strip();
        if (trimmed.isEmpty()) {
            return false;
        }
        // Splits on the first run of whitespace into the alias word and the remainder; "dh floor
        // 7" gives "dh" and "floor 7", which becomes the argument string passed to resolve().
        String[] parts = trimmed.split("\\s+", 2);
        CommandAliasDefinition alias = findEnabled(parts[0]);
        if (alias == null) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        String resolved = alias.resolve(parts.length == 2 ? parts[1] : "");
        // substring(1) drops the first character of resolved, so a result of one character or less
        // leaves nothing to send; that case and having no connection both only show the overlay,
        // but still report the input as handled.
        if (client.getConnection() == null || resolved.length() <= 1) {
            SkyLumeClient.showOverlay(client, Component.literal("Join a server before using command aliases."));
            return true;
        }
        // The try/finally resets the guard even if sending throws, so later aliases keep working.
        sendingResolvedCommand = true;
        try {
            client.getConnection().sendCommand(resolved.substring(1));
        } finally {
            sendingResolvedCommand = false;
        }
        SkyLumeClient.showOverlay(client, Component.literal("/" + alias.alias + " → " + resolved));
        return true;
    }

    public static CommandAliasDefinition findEnabled(String aliasName) {
        if (aliasName == null) {
            return null;
        }
        // Lower-cases with Locale.ROOT so matching does not depend on the user's locale rules for
        // letters such as i.
        String normalized = aliasName.toLowerCase(Locale.ROOT);
        for (CommandAliasDefinition alias : SkyLumeSettings.get().commandAliases) {
            // The first enabled, valid entry that matches in list order wins; later duplicates are
            // ignored.
            if (alias != null && alias.enabled && alias.isValid() && alias.matches(normalized)) {
                return alias;
            }
        }
        return null;
    }

    private static void rebuildSuggestions() {
        if (dispatcher == null) {
            return;
        }
        removeInsertedNodes();
        if (!SkyLumeSettings.get().commandAliasesEnabled) {
            return;
        }
        for (CommandAliasDefinition alias : SkyLumeSettings.get().commandAliases) {
            // An alias whose name already exists under the root, whether it is a server command or
            // an earlier alias in this pass, gets no node, so server commands are never shadowed.
            if (alias == null || !alias.enabled || !alias.isValid() || dispatcher.getRoot().getChild(alias.alias) != null) {
                continue;
            }
            LiteralArgumentBuilder<ClientSuggestionProvider> builder = LiteralArgumentBuilder
                    .<ClientSuggestionProvider>literal(alias.alias)
                    .executes(context -> 0)
                    .then(RequiredArgumentBuilder.<ClientSuggestionProvider, String>argument(
                                    "arguments", StringArgumentType.greedyString())
                            .executes(context -> 0));
            CommandNode<ClientSuggestionProvider> node = builder.build();
            dispatcher.getRoot().addChild(node);
            insertedNodes.put(alias.alias, node);
        }
    }

    private static void removeInsertedNodes() {
        if (dispatcher == null || insertedNodes.isEmpty()) {
            return;
        }
        // CommandNode offers no public removal, so the accessor exposes its internal maps, and a
        // node is taken out of all three of them.
        CommandNodeAccessor accessor = (CommandNodeAccessor) dispatcher.getRoot();
        for (Map.Entry<String, CommandNode<ClientSuggestionProvider>> entry : insertedNodes.entrySet()) {
            String name = entry.getKey();
            // Leaves the entry alone when the child under that name is no longer the node this
            // class inserted.
            if (accessor.skylume$getChildren().get(name) != entry.getValue()) {
                continue;
            }
            accessor.skylume$getChildren().remove(name);
            accessor.skylume$getLiterals().remove(name);
            accessor.skylume$getArguments().remove(name);
        }
        insertedNodes.clear();
    }
}
