// Stand-in for the Hypixel Mod API client (net.azureaaron.hmapi): minimal host class written from SkyLume's callers.
package net.azureaaron.hmapi.network.packet.s2c;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A packet the Hypixel server sends through the mod API channel. */
public interface HypixelS2CPacket extends CustomPacketPayload {
}
