// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.block;

/** A block SkyLume tells apart by its class. */
public class ButtonBlock extends Block {
}
