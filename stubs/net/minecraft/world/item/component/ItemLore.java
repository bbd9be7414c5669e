// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** An item's lore lines, shown under its name. */
public record ItemLore(List<Component> lines) {
    public ItemLore {
        lines = List.copyOf(lines);
    }
}
