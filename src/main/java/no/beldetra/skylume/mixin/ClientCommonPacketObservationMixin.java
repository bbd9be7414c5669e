package no.beldetra.skylume.mixin;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.common.ClientboundPingPacket;

import no.beldetra.skylume.NetworkStatsTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Watches the ping packets that the game handles in the common listener, which the play listener
 * does not override, and passes them to the network (TPS) tracker. No packet is ever cancelled.
 */
@Mixin(ClientCommonPacketListenerImpl.class)
public abstract class ClientCommonPacketObservationMixin {

    /** The server sends one ping packet per tick, so counting them gives the server's tick rate. */
    @Inject(method = "handlePing", at = @At("RETURN"))
    private void skylume$serverTick(ClientboundPingPacket packet, CallbackInfo ci) {
        // Runs at RETURN, after the game has handled the ping. The id lets a repeated packet be
        // told apart, and nanoTime gives the monotonic timestamps the rate math needs.
        NetworkStatsTracker.observeServerTick(packet.getId(), System.nanoTime());
    }
}
