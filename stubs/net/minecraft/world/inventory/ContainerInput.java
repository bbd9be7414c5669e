// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.inventory;

/** The kind of click made on a menu slot. */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP
}
