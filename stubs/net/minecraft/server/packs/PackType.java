// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.server.packs;

/** Client resource packs or server data packs. */
public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
