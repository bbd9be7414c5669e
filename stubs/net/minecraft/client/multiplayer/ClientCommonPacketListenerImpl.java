// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.ClientboundPingPacket;

/** The packet handling every client connection phase shares; the game's play listener extends it. */
public abstract class ClientCommonPacketListenerImpl {
    /** A server ping: the client would answer with a pong carrying the id; nothing to apply here. */
    public void handlePing(ClientboundPingPacket packet) {
    }
}
