// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.network.protocol.Packet;

/** Entities that left the client's view. */
public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    private final IntList entityIds;

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = new IntArrayList(entityIds);
    }

    public IntList getEntityIds() {
        return entityIds;
    }
}
