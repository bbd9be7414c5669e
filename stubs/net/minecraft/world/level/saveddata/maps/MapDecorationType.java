// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.saveddata.maps;

/** The kind of a map marker, such as the holder's own frame marker or another player. */
public record MapDecorationType(String id) {
}
