// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.block;

/** Skull and head blocks. */
public abstract class AbstractSkullBlock extends Block {
}
