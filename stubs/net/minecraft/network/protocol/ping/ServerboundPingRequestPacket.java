// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.ping;

import net.minecraft.network.protocol.Packet;

/** A ping carrying the client's clock; the server echoes it back. */
public record ServerboundPingRequestPacket(long time) implements Packet<Object> {
}
