// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapId;

/**
 * An update of one map: new markers and/or the full 128x128 colour ids (row-major); a null part
 * leaves that part unchanged.
 */
public record ClientboundMapItemDataPacket(MapId mapId, List<MapDecoration> decorations, byte[] colors)
        implements Packet<ClientGamePacketListener> {
}
