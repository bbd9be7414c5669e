// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

/** A ping the server sends (Hypixel once per server tick) with an id the client answers with. */
public class ClientboundPingPacket implements Packet<Object> {
    private final int id;

    public ClientboundPingPacket(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
