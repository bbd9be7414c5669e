// Stand-in for the Hypixel Mod API client (net.azureaaron.hmapi): minimal host class written from SkyLume's callers.
package net.azureaaron.hmapi.network;

import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.azureaaron.hmapi.network.packet.s2c.HypixelS2CPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Keeps the event packets (with versions) the mod subscribed to, which the host sends on. */
public final class HypixelNetworking {
    private static final Object2IntMap<CustomPacketPayload.Type<HypixelS2CPacket>> REGISTERED = new Object2IntOpenHashMap<>();

    private HypixelNetworking() {
    }

    /** Adds the subscriptions; a later version for the same packet replaces the earlier one. */
    public static void registerToEvents(Object2IntMap<CustomPacketPayload.Type<HypixelS2CPacket>> events) {
        REGISTERED.putAll(events);
    }

    /** The subscribed packet types with their versions. */
    public static Map<CustomPacketPayload.Type<HypixelS2CPacket>, Integer> registeredEvents() {
        return Map.copyOf(REGISTERED);
    }
}
