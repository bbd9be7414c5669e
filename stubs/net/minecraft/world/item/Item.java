// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** An item type, known by its registry id. */
public class Item {
    private final Identifier id;

    /** Created by the item registry for its id. */
    public Item(Identifier id) {
        this.id = id;
    }

    /** A stack of one of this item. */
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The item's own name, from its id: {@code minecraft:iron_sword} gives "Iron Sword". */
    public Component getName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    /**
     * Fixed at 64 in this stub; in Minecraft swords, for example, give 1.
     */
    public int getDefaultMaxStackSize() {
        return 64;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    /** What tooltip building may look up; SkyLume passes {@link #EMPTY}. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
