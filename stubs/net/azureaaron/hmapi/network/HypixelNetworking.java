// Stand-in for the Hypixel Mod API client (net.azureaaron.hmapi): minimal host class written from SkyLume's callers.
package net.azureaaron.hmapi.network;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.azureaaron.hmapi.network.packet.s2c.HypixelS2CPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Subscribes to Hypixel event packets; the host sends every event packet, so nothing is kept. */
public final class HypixelNetworking {
    private HypixelNetworking() {
    }

    /** Subscribes to the event packets at the given versions. */
    public static void registerToEvents(Object2IntMap<CustomPacketPayload.Type<HypixelS2CPacket>> events) {
    }
}
