// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Opens a chest-style menu with the given number of rows and title. */
public class ClientboundOpenScreenPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    /**
     * Minecraft sends a menu type, not rows.
     */
    private final int rows;
    private final Component title;

    public ClientboundOpenScreenPacket(int containerId, int rows, Component title) {
        this.containerId = containerId;
        this.rows = rows;
        this.title = title;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getRows() {
        return rows;
    }

    public Component getTitle() {
        return title;
    }
}
