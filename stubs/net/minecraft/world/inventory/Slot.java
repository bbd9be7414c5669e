// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import no.beldetra.skylume.mixin.SlotPositionAccessor;

/** One slot of a menu: a container slot drawn at (x, y) inside the screen. */
public class Slot implements SlotPositionAccessor {
    public final Container container;
    private final int slot;
    /** The slot's number in its menu. */
    public int index;
    /**
     * Writable here, unlike Minecraft, where x and y are final.
     */
    public int x;
    public int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** What SkyLume's slot position accessor sets (it moves slots on its storage overlay). */
    @Override
    public void skylume$setX(int x) {
        this.x = x;
    }

    @Override
    public void skylume$setY(int y) {
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }
}
