// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.game;

/** Marks the client's game-phase packet listener. */
public interface ClientGamePacketListener {
}
