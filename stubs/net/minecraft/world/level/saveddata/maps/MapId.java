// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.saveddata.maps;

/** The numeric id of a map item's data. */
public record MapId(int id) {
}
