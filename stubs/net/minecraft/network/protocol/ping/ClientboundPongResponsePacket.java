// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.ping;

import net.minecraft.network.protocol.Packet;

/** The server's echo of a ping request: the client clock value the request carried. */
public record ClientboundPongResponsePacket(long time) implements Packet<Object> {
}
