// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla blocks SkyLume names. */
public final class Blocks {
    public static final Block AIR = get("air");
    public static final Block REDSTONE_BLOCK = get("redstone_block");

    private Blocks() {
    }

    private static Block get(String path) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(path));
    }
}
