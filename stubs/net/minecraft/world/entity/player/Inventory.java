// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 armor (feet to head), 40 offhand; one
 * hotbar slot is selected.
 */
public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 40;
    /**
     * Stays 0; no setter here.
     */
    private int selected;

    public Inventory() {
        super(41);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }
}
