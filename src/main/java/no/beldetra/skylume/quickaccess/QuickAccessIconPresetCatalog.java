package no.beldetra.skylume.quickaccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The icons offered by the icon picker: vanilla item ids, each in one category and some also
 * marked popular. Display names are made from the id, e.g. "minecraft:melon_slice" shows as
 * "Melon Slice".
 */
public final class QuickAccessIconPresetCatalog {
    /**
     * Filled once by the static block; the order of the add calls is the order the picker lists
     * presets in.
     */
    private static final List<Preset> PRESETS = new ArrayList<>();

    static {
        // Each preset is in exactly one of the five concrete categories. The popular flag adds it
        // to POPULAR as well.
        add(Category.BLOCKS, true, "chest", "ender_chest", "crafting_table", "anvil", "enchanting_table");
        add(Category.BLOCKS, false, "furnace", "brewing_stand", "beacon", "hopper", "barrel", "grass_block",
                "oak_log", "cobblestone", "obsidian", "end_stone", "netherrack", "sand", "ice");
        add(Category.COMBAT, true, "diamond_sword", "bone", "ender_pearl");
        add(Category.COMBAT, false, "iron_sword", "golden_sword", "bow", "arrow", "shield", "diamond_helmet",
                "diamond_chestplate", "golden_apple", "totem_of_undying", "skeleton_skull",
                "wither_skeleton_skull", "blaze_rod", "rotten_flesh", "spider_eye", "trident");
        add(Category.TOOLS, true, "diamond_pickaxe", "fishing_rod", "compass", "clock", "map");
        add(Category.TOOLS, false, "iron_pickaxe", "diamond_axe", "diamond_hoe", "diamond_shovel", "shears",
                "spyglass", "flint_and_steel", "bucket", "water_bucket", "lead");
        add(Category.FARMING, true, "wheat");
        add(Category.FARMING, false, "carrot", "potato", "pumpkin", "melon_slice", "sugar_cane", "cocoa_beans",
                "cactus", "brown_mushroom", "red_mushroom", "nether_wart", "oak_sapling", "bone_meal",
                "egg", "feather", "leather", "white_wool");
        add(Category.MISC, true, "nether_star", "emerald", "gold_ingot", "book", "cookie", "ender_eye");
        add(Category.MISC, false, "diamond", "iron_ingot", "redstone", "lapis_lazuli", "glowstone_dust",
                "writable_book", "enchanted_book", "name_tag", "paper", "cake", "experience_bottle",
                "player_head", "firework_rocket", "potion", "magma_cream", "slime_ball", "prismarine_shard");
    }

    private QuickAccessIconPresetCatalog() {
    }

    /**
     * The presets of a category (POPULAR: the popular ones, ALL: every preset) whose display name
     * or item id contains the search text, ignoring case and surrounding spaces. A null or blank
     * search keeps the whole category.
     */
    public static List<Preset> filter(Category category, String search) {
        String needle = search == null ? "" : search.strip().toLowerCase(Locale.ROOT);
        List<Preset> result = new ArrayList<>();
        for (Preset preset : PRESETS) {
            // A null category is treated as ALL.
            boolean inCategory = switch (category == null ? Category.ALL : category) {
                case ALL -> true;
                case POPULAR -> preset.popular();
                default -> preset.category() == category;
            };
            // Item ids are stored lower case with their "minecraft:" prefix, so searching
            // "minecraft" matches every preset.
            if (inCategory && (needle.isEmpty() || preset.itemId().contains(needle)
                    || preset.displayName().toLowerCase(Locale.ROOT).contains(needle))) {
                result.add(preset);
            }
        }
        return result;
    }

    private static void add(Category category, boolean popular, String... paths) {
        for (String path : paths) {
            StringBuilder name = new StringBuilder();
            for (String word : path.split("_")) {
                // Each underscore-separated word is capitalized: "wither_skeleton_skull" gives
                // "Wither Skeleton Skull". Paths must not hold empty words, such as a double
                // underscore, since charAt(0) would throw.
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1));
            }
            PRESETS.add(new Preset("minecraft:" + path, name.toString(), category, popular));
        }
    }

    /** Picker categories in the order the category button cycles through them. */
    public enum Category {
        POPULAR,
        ALL,
        BLOCKS,
        COMBAT,
        TOOLS,
        FARMING,
        MISC;

        /** The following category, wrapping from the last back to POPULAR. */
        public Category next() {
            Category[] values = values();
            // The modulo wraps: MISC (ordinal 6) plus one is 7, and 7 % 7 gives POPULAR.
            // Reordering the constants changes the cycle.
            return values[(ordinal() + 1) % values.length];
        }
    }

    /** One pickable icon: a vanilla item id such as "minecraft:chest" and its display name. */
    public record Preset(String itemId, String displayName, Category category, boolean popular) {
    }
}
