// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.block.state.properties;

/** A single chest or one half of a double chest. */
public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
