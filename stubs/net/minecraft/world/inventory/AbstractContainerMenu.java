// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** An open menu: its id, its slots in order, and the stack on the cursor. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == -999 || index >= 0 && index < slots.size();
    }

    /** The stacks of all slots, in slot order. */
    public List<ItemStack> getItems() {
        List<ItemStack> items = new ArrayList<>(slots.size());
        for (Slot slot : slots) items.add(slot.getItem());
        return items;
    }

    /** Fills slots from index 0, as a full content update does. */
    public void initializeContents(List<ItemStack> items, ItemStack carriedItem) {
        // Minecraft's version also takes a state id.
        for (int index = 0; index < items.size() && index < slots.size(); index++) slots.get(index).set(items.get(index));
        carried = carriedItem == null ? ItemStack.EMPTY : carriedItem;
    }

    public void setItem(int index, ItemStack stack) {
        // Out-of-range indexes are ignored; Minecraft would throw.
        if (index >= 0 && index < slots.size()) slots.get(index).set(stack);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack == null ? ItemStack.EMPTY : stack;
    }
}
