// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla items SkyLume names. */
public final class Items {
    public static final Item AIR = get("air");
    public static final Item BARRIER = get("barrier");
    public static final Item ARROW = get("arrow");
    public static final Item BLAZE_POWDER = get("blaze_powder");
    public static final Item SHIELD = get("shield");
    public static final Item GLISTERING_MELON_SLICE = get("glistering_melon_slice");
    public static final Item IRON_SWORD = get("iron_sword");
    public static final Item GRAY_DYE = get("gray_dye");
    public static final Item FEATHER = get("feather");
    public static final Item REDSTONE_TORCH = get("redstone_torch");
    public static final Item CLOCK = get("clock");
    public static final Item COMPASS = get("compass");
    public static final Item COOKIE = get("cookie");
    public static final Item PLAYER_HEAD = get("player_head");
    public static final Item ENDER_EYE = get("ender_eye");
    public static final Item SLIME_BALL = get("slime_ball");

    private Items() {
    }

    /**
     * Looks each id up in the registry, whereas the real Items class registers each item itself.
     */
    private static Item get(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
    }
}
