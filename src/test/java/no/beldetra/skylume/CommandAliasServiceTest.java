package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

import host.HostLog;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import no.beldetra.skylume.commands.CommandAliasDefinition;

/** Typed aliases going out as server commands, and aliases in the server's command tree. */
class CommandAliasServiceTest {
    private final Minecraft client = Minecraft.getInstance();

    @BeforeEach
    void connect() {
        SkyLumeSettings.get().commandAliasesEnabled = true;
        SkyLumeSettings.get().commandAliases = new ArrayList<>(List.of(
                new CommandAliasDefinition(null, "Dungeon hub", "dh", "/warp dungeon_hub", true, false),
                new CommandAliasDefinition(null, "Profile", "pv", "/viewprofile {args}", true, false)));
        client.connect(new ServerData("Test server", "localhost"));
        HostLog.drain();
    }

    @AfterEach
    void disconnect() {
        client.disconnect();
    }

    @Test
    void typedAliasSendsOneResolvedCommand() {
        assertTrue(CommandAliasService.handleOutgoing("pv Alex"));

        assertEquals(List.of("[to server] /viewprofile Alex"), HostLog.drain());
    }

    @Test
    void withoutConnectionTheAliasIsStillConsumed() {
        client.disconnect();
        HostLog.drain();

        assertTrue(CommandAliasService.handleOutgoing("dh"));

        assertEquals(List.of(), HostLog.drain());
    }

    @Test
    void enabledAliasesJoinTheTreeAndARemovedAliasLeavesIt() {
        CommandAliasService.tick(client);
        CommandNode<ClientSuggestionProvider> root = client.getConnection().getCommands().getRoot();
        assertNotNull(root.getChild("dh").getChild("arguments"));

        SkyLumeSettings.get().commandAliases.removeFirst();
        CommandAliasService.refresh();

        assertNull(root.getChild("dh"));
        assertNotNull(root.getChild("pv"));
    }
}
