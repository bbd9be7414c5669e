package no.beldetra.skylume.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import host.HostLog;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.mixin.ChatComponentAccessor;

/** Received server lines through the chat services the client registers. */
class ChatQolClientServiceTest {
    private final Minecraft client = Minecraft.getInstance();
    private final SkyLumeSettings settings = SkyLumeSettings.get();

    @BeforeEach
    void connect() {
        ChatQolClientService.initialize();
        client.connect(new ServerData("Test server", "localhost"));
        client.gui.getChat().clearMessages(false);
        ChatQolClientService.resetTransient();
        HostLog.drain();
    }

    @AfterEach
    void disconnect() {
        settings.chatCompactorEnabled = false;
        settings.chatHighlightsEnabled = false;
        settings.chatToastsEnabled = false;
        client.disconnect();
    }

    private void receive(String text) {
        client.getConnection().handleSystemChat(new ClientboundSystemChatPacket(Component.literal(text), false));
    }

    private List<GuiMessage> chat() {
        return ((ChatComponentAccessor) client.gui.getChat()).skylume$getAllMessages();
    }

    @Test
    void sameLineThreeTimesShowsOnceWithItsCounter() {
        settings.chatCompactorEnabled = true;

        receive("You need a Dungeon key");
        receive("You need a Dungeon key");
        receive("You need a Dungeon key");

        assertEquals(1, chat().size());
        assertEquals("You need a Dungeon key [x3]", chat().getFirst().content().getString());
    }

    @Test
    void mentionIsColouredOnlyWithHighlightsEnabled() {
        settings.chatHighlightMentions = true;
        receive("Guild > Steve: Player, come here");
        settings.chatHighlightsEnabled = true;
        receive("Guild > Steve: Player, come here");

        assertEquals(ChatFormatting.GOLD.getColor(), chat().getFirst().content().getStyle().getColor());
        assertNull(chat().getLast().content().getStyle().getColor());
    }

    @Test
    void eachToastReasonShowsOnceWithinTheCooldown() {
        settings.chatToastsEnabled = true;
        // A compacted repeat still counts as the same message.
        settings.chatCompactorEnabled = true;
        settings.chatToastCooldownSeconds = 4;

        receive("Guild > Steve: Player, come here");
        receive("Guild > Steve: Player, come here");
        receive("From [MVP+] Steve: party?");
        receive("[VIP] Steve has invited you to join their party!");

        List<String> toasts = HostLog.drain().stream().filter(line -> line.startsWith("[toast]")).toList();
        assertEquals(List.of("[toast] Mention — Guild > Steve: Player, come here",
                "[toast] Direct message — From [MVP+] Steve: party?",
                "[toast] Party invite — [VIP] Steve has invited you to join their party!"), toasts);
    }
}
