// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/** A block type; the registry creates the right kind for chest, lever, button and skull ids. */
public class Block {
    private final BlockState defaultState;

    public Block() {
        this.defaultState = createDefaultState();
    }

    /** Creates the block for a registry id. */
    public static Block forId(Identifier id) {
        String path = id.getPath();
        if (path.equals("chest") || path.equals("trapped_chest")) return new ChestBlock();
        if (path.equals("lever")) return new LeverBlock();
        if (path.endsWith("_button")) return new ButtonBlock();
        if (path.endsWith("_skull") || path.endsWith("_head")) return new AbstractSkullBlock() {
        };
        return new Block();
    }

    protected BlockState createDefaultState() {
        return new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
