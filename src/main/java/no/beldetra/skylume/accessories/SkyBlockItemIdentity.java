package no.beldetra.skylume.accessories;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Reads SkyBlock's own item fields from an item's custom data, under ExtraAttributes or, for items
 * that keep them there, at the root.
 */
public final class SkyBlockItemIdentity {
    private SkyBlockItemIdentity() {
    }

    /** The SkyBlock item id, such as "WOLF_TALISMAN", or "" when the item has none. */
    public static String id(ItemStack stack) {
        // Items without the tag give "" rather than null.
        return attributes(stack).getStringOr("id", "");
    }

    /** The item's unique uuid, or "" when it has none. */
    public static String uuid(ItemStack stack) {
        return attributes(stack).getStringOr("uuid", "");
    }

    /** True when a Recombobulator 3000 was applied (rarity_upgrades above 0). */
    public static boolean recombobulated(ItemStack stack) {
        // A missing rarity_upgrades tag reads as 0, so the item counts as not recombobulated.
        return attributes(stack).getIntOr("rarity_upgrades", 0) > 0;
    }

    private static CompoundTag attributes(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return new CompoundTag();
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || data.isEmpty()) {
            return new CompoundTag();
        }
        // Reads work on a copy, so the item stack's own data is never changed.
        CompoundTag root = data.copyTag();
        CompoundTag extra = root.getCompoundOrEmpty("ExtraAttributes");
        // A missing or empty ExtraAttributes falls back to the root tag.
        return extra.isEmpty() ? root : extra;
    }
}
