/*
 * Hooks ClientPacketListener handlers and forwards what each packet shows to StorageIndex,
 * DungeonClientService, DungeonRouteClient and NetworkStatsTracker. Most hooks run at RETURN:
 * vanilla handlers first bounce off the network thread by throwing, so RETURN is reached only
 * once, on the client thread, after the packet has been applied. The item-pickup and
 * entity-removal hooks run at HEAD instead, because vanilla handling removes the entities they
 * must look up. They check isSameThread themselves, since HEAD also fires on the network-thread
 * pass.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.ChestBlock;

import no.beldetra.skylume.DungeonClientService;
import no.beldetra.skylume.DungeonRouteClient;
import no.beldetra.skylume.NetworkStatsTracker;
import no.beldetra.skylume.StorageIndex;
import no.beldetra.skylume.dungeon.DungeonSecretItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Watches incoming packets after vanilla handling and passes the facts to the dungeon, storage
 * and network (ping) trackers. No packet is ever cancelled.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketObservationMixin {

    @Inject(method = "handleContainerContent", at = @At("RETURN"))
    private void skylume$containerContent(ClientboundContainerSetContentPacket packet, CallbackInfo ci) {
        // Passes true here and false in the set-slot hook, so StorageIndex can tell a full
        // container resend from a single-slot change.
        StorageIndex.onContainerUpdate(packet.containerId(), true);
    }

    @Inject(method = "handleContainerSetSlot", at = @At("RETURN"))
    private void skylume$containerSlot(ClientboundContainerSetSlotPacket packet, CallbackInfo ci) {
        StorageIndex.onContainerUpdate(packet.getContainerId(), false);
    }

    @Inject(method = "handleSystemChat", at = @At("RETURN"))
    private void skylume$systemChat(ClientboundSystemChatPacket packet, CallbackInfo ci) {
        // Overlay system messages are action-bar text.
        if (packet.overlay()) {
            DungeonClientService.actionBar(packet.content());
            // Returning here keeps overlay text from also reaching the chat listeners below.
            return;
        }
        // Every chat listener gets the same message, in this order. The route client takes plain
        // text, and the others take the styled component. The party roster and carry tracker get
        // system chat from the GAME event in SkyLumeClient instead, so it reaches them once.
        DungeonClientService.message(packet.content());
        DungeonRouteClient.message(packet.content().getString());
    }

    /** The pong echoes the request's clock value, so the round trip is now minus that value. */
    @Inject(method = "handlePongResponse", at = @At("RETURN"))
    private void skylume$pong(ClientboundPongResponsePacket packet, CallbackInfo ci) {
        // Both the echoed value and the current time are passed, and the subtraction is left to
        // NetworkStatsTracker.
        NetworkStatsTracker.observePingResponse(packet.time(), Util.getMillis());
    }

    @Inject(method = "handleMapItemData", at = @At("RETURN"))
    private void skylume$map(ClientboundMapItemDataPacket packet, CallbackInfo ci) {
        // The whole packet is handed over. DungeonClientService does the decoding, and the same
        // holds for entity events.
        DungeonClientService.mapPacket(packet);
    }

    @Inject(method = "handleEntityEvent", at = @At("RETURN"))
    private void skylume$entityEvent(ClientboundEntityEventPacket packet, CallbackInfo ci) {
        DungeonClientService.entityEvent(packet);
    }

    @Inject(method = "setActionBarText", at = @At("RETURN"))
    private void skylume$actionBar(ClientboundSetActionBarTextPacket packet, CallbackInfo ci) {
        // Action-bar text from its dedicated packet goes to the same actionBar call as overlay
        // system chat, so both arrive through one entry point.
        DungeonClientService.actionBar(packet.text());
    }

    @Inject(method = "handleBlockEvent", at = @At("RETURN"))
    private void skylume$chestOpened(ClientboundBlockEventPacket packet, CallbackInfo ci) {
        // For chests, block event type 1 carries the number of viewers. A count above 0 means the
        // lid is open, while b1 = 0 is a close and is ignored.
        if (packet.getB0() != 1 || packet.getB1() <= 0 || !(packet.getBlock() instanceof ChestBlock)) return;
        BlockPos pos = packet.getPos();
        DungeonRouteClient.secretEvent("interact", pos.getX(), pos.getY(), pos.getZ());
    }

    @Inject(method = "handleOpenScreen", at = @At("RETURN"))
    private void skylume$secretContainer(ClientboundOpenScreenPacket packet, CallbackInfo ci) {
        DungeonRouteClient.openedContainer(packet.getTitle().getString());
    }

    @Inject(method = "handleSoundEvent", at = @At("RETURN"))
    private void skylume$secretBatSound(ClientboundSoundPacket packet, CallbackInfo ci) {
        SoundEvent sound = packet.getSound().value();
        // Volume is a float, so it is compared within 1.0E-4 rather than with ==. For example,
        // 0.1f passes and 0.2f fails.
        boolean secretBatVolume = Math.abs(packet.getVolume() - 0.1f) < 1.0E-4f;
        if (secretBatVolume && (sound == SoundEvents.BAT_HURT || sound == SoundEvents.BAT_DEATH)) {
            DungeonRouteClient.secretEvent("bat", packet.getX(), packet.getY(), packet.getZ());
        }
    }

    @Inject(method = "handleTakeItemEntity", at = @At("HEAD"))
    private void skylume$itemPickedUp(ClientboundTakeItemEntityPacket packet, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        // Also skips when no level or player is loaded, since the entity lookup below needs the
        // client level.
        if (!client.isSameThread() || client.level == null || client.player == null) return;
        // Looked up before vanilla removes the entity. After that, getEntity would no longer find
        // it.
        Entity entity = client.level.getEntity(packet.getItemId());
        // Unlike the removal hook, this one has no distance check and no active-dungeon check.
        // Only the item name is tested.
        if (entity instanceof ItemEntity item && DungeonSecretItems.matches(item.getItem().getHoverName().getString())) {
            DungeonRouteClient.entitySecret("item", entity.getId(), entity.getX(), entity.getY(), entity.getZ());
        }
    }

    @Inject(method = "handleRemoveEntities", at = @At("HEAD"))
    private void skylume$secretBatRemoved(ClientboundRemoveEntitiesPacket packet, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        // Removals count only while DungeonClientService reports an active state.
        if (!client.isSameThread() || client.level == null || client.player == null
                || !DungeonClientService.state().active()) return;
        for (int id : packet.getEntityIds()) {
            Entity entity = client.level.getEntity(id);
            // Squared distances to the local player: 256 is 16 blocks for bats and 36 is 6 blocks
            // for items. An id with no loaded entity gives null and fails both instanceof tests.
            if (entity instanceof Bat && entity.distanceToSqr(client.player) <= 256.0) {
                DungeonRouteClient.entitySecret("bat", entity.getId(), entity.getX(), entity.getY(), entity.getZ());
            } else if (entity instanceof ItemEntity item && entity.distanceToSqr(client.player) <= 36.0
                    && DungeonSecretItems.matches(item.getItem().getHoverName().getString())) {
                DungeonRouteClient.entitySecret("item", entity.getId(), entity.getX(), entity.getY(), entity.getZ());
            }
        }
    }
}
