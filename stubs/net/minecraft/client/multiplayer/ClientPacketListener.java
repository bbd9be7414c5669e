// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.HostLog;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.network.protocol.ping.ClientboundPongResponsePacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * The client's connection to a server. What it sends is shown as {@code [to server] ...} and
 * packets are kept in {@link #sentPackets()}; incoming packets are applied by the handle methods.
 */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
    private final List<Packet<?>> sent = new ArrayList<>();
    private final CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();

    /**
     * Sends a command, given without its slash, through Fabric's hooks in their order: false from
     * ALLOW_COMMAND cancels it; then a command the client dispatcher runs stays on the client (its
     * errors go to chat); an unknown command goes to the server.
     */
    public void sendCommand(String command) {
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        FabricClientCommandSource source = new FabricClientCommandSource() {
        };
        try {
            ClientCommands.getActiveDispatcher().execute(command, source);
            return;
        } catch (CommandSyntaxException exception) {
            if (!exception.getMessage().startsWith("Unknown")) {
                source.sendError(Component.literal(exception.getMessage()));
                return;
            }
        }
        // The game would send a command packet; here the line is only logged and nothing is added
        // to sentPackets.
        HostLog.emit("to server", "/" + command);
    }

    public void sendChat(String message) {
        // Only logged; the game sends a chat packet, and nothing here reaches sentPackets.
        HostLog.emit("to server", message);
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Host hook: the packets sent so far, oldest first. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }

    public CommandDispatcher<ClientSuggestionProvider> getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** Host hook: replaces the tab list; every entry given is listed. */
    public void setTabList(List<PlayerInfo> entries) {
        playerInfos.clear();
        for (PlayerInfo info : entries) playerInfos.put(info.getProfile().id(), info);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return List.copyOf(playerInfos.values());
    }

    /** Every entry the host gives is listed. */
    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return getOnlinePlayers();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfos.get(id);
    }

    public PlayerInfo getPlayerInfoIgnoreCase(String name) {
        for (PlayerInfo info : playerInfos.values()) {
            if (info.getProfile().name().equalsIgnoreCase(name)) return info;
        }
        return null;
    }

    /**
     * A server message: Fabric's receive events may drop or change it, then it goes to chat (or
     * the action bar when overlay) and the observers hear of it.
     */
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        Component message = packet.content();
        boolean overlay = packet.overlay();
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) return;
        message = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, overlay);
        Minecraft minecraft = Minecraft.getInstance();
        if (overlay) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
    }

    public void setActionBarText(ClientboundSetActionBarTextPacket packet) {
        Minecraft.getInstance().gui.setOverlayMessage(packet.text(), false);
    }

    /** Fills the player's open menu (or the inventory menu for id 0). */
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = menu(packet.containerId());
        if (menu != null) menu.initializeContents(packet.items(), packet.carriedItem());
    }

    /** Sets one slot; container id -1 sets the stack on the cursor. */
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        if (packet.getContainerId() == -1) {
            player.containerMenu.setCarried(packet.getItem());
            return;
        }
        AbstractContainerMenu menu = menu(packet.getContainerId());
        if (menu != null) menu.setItem(packet.getSlot(), packet.getItem());
    }

    private static AbstractContainerMenu menu(int containerId) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return null;
        if (containerId == 0) return player.inventoryMenu;
        return player.containerMenu.containerId == containerId ? player.containerMenu : null;
    }

    /** Opens a chest menu with the packet's rows and shows its screen. */
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        // Always a chest menu here; the game builds the menu and screen for the packet's menu
        // type.
        ChestMenu menu = new ChestMenu(packet.getContainerId(), player.getInventory(), packet.getRows());
        player.containerMenu = menu;
        minecraft.setScreen(new AbstractContainerScreen<ChestMenu>(menu, player.getInventory(), packet.getTitle()) {
        });
    }

    public void handleMapItemData(ClientboundMapItemDataPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        MapItemSavedData data = minecraft.level.getMapData(packet.mapId());
        if (data == null) {
            data = new MapItemSavedData();
            minecraft.level.overrideMapData(packet.mapId(), data);
        }
        if (packet.colors() != null) data.colors = packet.colors().clone();
        if (packet.decorations() != null) data.setDecorations(packet.decorations());
    }

    /** Event 3 is a death: a living entity's health drops to zero. */
    public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        Entity entity = packet.getEntity(minecraft.level);
        // Only event 3 has an effect here; the game passes each event to the entity's own handler.
        if (packet.getEventId() == 3 && entity instanceof LivingEntity living) living.setHealth(0.0F);
    }

    /** The echo of a ping request; the game would only feed its debug graph. */
    public void handlePongResponse(ClientboundPongResponsePacket packet) {
    }

    /** Block events only animate blocks (chest lids); nothing to apply here. */
    public void handleBlockEvent(ClientboundBlockEventPacket packet) {
    }

    /** A world sound: the host shows it as {@code [sound] id}. */
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        HostLog.emit("sound", packet.getSound().value().location().toString());
    }

    /** The picked-up item entity leaves the world. */
    public void handleTakeItemEntity(ClientboundTakeItemEntityPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) minecraft.level.removeEntity(packet.getItemId());
    }

    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        packet.getEntityIds().forEach(id -> minecraft.level.removeEntity(id));
    }
}
