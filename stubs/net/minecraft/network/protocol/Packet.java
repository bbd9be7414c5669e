// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol;

/** A packet handled by a listener of type T. */
public interface Packet<T> {
}
