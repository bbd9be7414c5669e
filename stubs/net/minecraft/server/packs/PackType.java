// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.server.packs;

/** Client resource packs. */
public enum PackType {
    /**
     * No SERVER_DATA here.
     */
    CLIENT_RESOURCES
}
