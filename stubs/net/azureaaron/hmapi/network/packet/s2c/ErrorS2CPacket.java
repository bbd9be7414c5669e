// Stand-in for the Hypixel Mod API client (net.azureaaron.hmapi): minimal host class written from SkyLume's callers.
package net.azureaaron.hmapi.network.packet.s2c;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The server's error reply in place of the packet of the given type, e.g. "NO_PERMISSION". */
public record ErrorS2CPacket(CustomPacketPayload.Type<HypixelS2CPacket> type, String errorReason) implements HypixelS2CPacket {
}
