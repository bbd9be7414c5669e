// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The item and block registries; any vanilla id resolves, creating the entry on first use. */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Item::new);
    public static final Registry<Block> BLOCK = new Registry<>(Block::forId);

    private BuiltInRegistries() {
    }
}
