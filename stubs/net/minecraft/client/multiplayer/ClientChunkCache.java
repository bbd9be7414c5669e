// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer;

/** Which chunks the client has; this host keeps every chunk loaded. */
public class ClientChunkCache {
    /**
     * Always true here; the game answers true only for chunks it has loaded.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }
}
