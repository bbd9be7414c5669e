package no.beldetra.skylume.accessories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Drawing and text helpers shared by the planner panel and the planner screen. */
public final class AccessoryPlannerUi {
    /**
     * Keyed by definition id and never cleared, so a stack keeps the name it was first made with.
     */
    private static final Map<String, ItemStack> STACKS = new HashMap<>();

    private AccessoryPlannerUi() {
    }

    /** A dark panel with a black outline and a lighter inner edge. */
    public static void darkFrame(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        graphics.fill(left, top, right, bottom, 0xFF000000);
        // Each layer is inset by one more pixel, which leaves a 1-pixel black outline and then a
        // 1-pixel lighter ring.
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, 0xFF3A3A44);
        graphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xF0141418);
    }

    /** A light grey bevelled panel like a vanilla container. */
    public static void vanillaFrame(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        graphics.fill(left, top, right, bottom, 0xFF000000);
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, 0xFFFFFFFF);
        // This grey layer starts at inset 2 but ends at inset 1. The next fill leaves it showing
        // only on the right and bottom, so the white shows on the top and left, a raised bevel.
        // This order is needed.
        graphics.fill(left + 2, top + 2, right - 1, bottom - 1, 0xFF555555);
        graphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFFC6C6C6);
    }

    /** A 22-pixel grid cell; pinned entries get a gold edge, hovered ones a lighter fill. */
    public static void slot(GuiGraphicsExtractor graphics, int x, int y, boolean hovered, boolean favorite) {
        // The inner fill is inset by 1 on each side, so the favourite or dark colour remains as a
        // 1-pixel edge.
        graphics.fill(x, y, x + 22, y + 22, favorite ? 0xFFFFC857 : 0xFF111114);
        graphics.fill(x + 1, y + 1, x + 21, y + 21, hovered ? 0xFF4A4A56 : 0xFF26262C);
    }

    /** A player head named after the accessory, made once per id. */
    public static ItemStack stack(AccessoryDefinition definition) {
        return STACKS.computeIfAbsent(definition.id(), id -> {
            ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(definition.name()));
            return stack;
        });
    }

    /** Compact coins: 950 stays "950", 12,500 gives "12.5k", 3,000,000 gives "3M", then "B". */
    public static String coins(long coins) {
        // Values below 1,000 are returned as plain digits; this includes every negative value,
        // which never gets a unit.
        if (coins < 1_000L) {
            return Long.toString(coins);
        }
        String[] units = {"k", "M", "B", "T"};
        double value = coins;
        int unit = -1;
        // Division stops at "T", so 5,000,000,000,000,000 gives "5000T".
        while (value >= 1_000D && unit < units.length - 1) {
            value /= 1_000D;
            unit++;
        }
        // Rounding happens after the unit is chosen, so 999,960 becomes 999.96, then "1000.0", and
        // gives "1000k".
        String text = String.format(Locale.ROOT, "%.1f", value);
        // Trimming ".0" turns "3.0" into "3", giving "3M".
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + units[unit];
    }

    /** The rarity's SkyBlock text colour. */
    public static int rarityColor(AccessoryRarity rarity) {
        return switch (rarity) {
            case COMMON -> 0xFFFFFFFF;
            case UNCOMMON -> 0xFF55FF55;
            case RARE -> 0xFF5555FF;
            case EPIC -> 0xFFAA00AA;
            case LEGENDARY -> 0xFFFFAA00;
            case MYTHIC -> 0xFFFF55FF;
            case DIVINE -> 0xFF55FFFF;
            // Both special rarities share the same red.
            case SPECIAL, VERY_SPECIAL -> 0xFFFF5555;
            case UNKNOWN -> 0xFFAAAAAA;
        };
    }

    /** One sentence saying how the recommendation's path gets its target. */
    public static MutableComponent route(AccessoryRecommendation recommendation) {
        AccessoryUpgradePath path = recommendation.path();
        String target = recommendation.target().name();
        // The owned tier is named from the catalogue, falling back to its id.
        AccessoryDefinition ownedTier = recommendation.ownedTier() == null ? null
                : AccessoryCatalogService.snapshot().definitions().get(recommendation.ownedTier().id());
        // Uses the catalogue name, else the owned tier's id, else "" when nothing is owned.
        String owned = ownedTier != null ? ownedTier.name() : recommendation.ownedTier() == null ? "" : recommendation.ownedTier().id();
        // Every source other than BAZAAR, including UNKNOWN and CRAFT, is named Auction House.
        String market = path.source() == AccessoryPriceQuote.Source.BAZAAR ? "Bazaar" : "Auction House";
        // The key comes from the method name, e.g. BUY_DIRECTLY gives
        // skylume.accessories.route.buy_directly.
        String key = "skylume.accessories.route." + path.method().name().toLowerCase(Locale.ROOT);
        // The switch has no default, so a new upgrade method will not compile until it gets a case
        // here.
        return switch (path.method()) {
            case UPGRADE_FROM_OWNED, BUY_AFTER_SELLING_OWNED -> Component.translatable(key, owned, target);
            case CRAFT_THROUGH_INTERMEDIATE -> Component.translatable(key, target, String.join(" → ", path.itemPath()));
            case BUY_DIRECTLY -> Component.translatable(key, target, market);
            case RECOMBOBULATE, UNKNOWN -> Component.translatable(key, target);
        };
    }

    /** "COINS_PER_MP" gives "Coins per MP": sentence case with MP kept upper case. */
    public static String displayEnum(Enum<?> value) {
        // Word boundaries limit the change to a whole word "mp"; other words containing those
        // letters are untouched.
        String text = value.name().toLowerCase(Locale.ROOT).replace('_', ' ').replaceAll("\\bmp\\b", "MP");
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** The recommendation's tooltip beside the mouse. */
    public static void tooltip(GuiGraphicsExtractor graphics, AccessoryRecommendation recommendation, int mouseX, int mouseY) {
        graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, lines(recommendation), mouseX, mouseY);
    }

    /** The recommendation's tooltip outside the panel, on the side away from the container. */
    public static void sideTooltip(GuiGraphicsExtractor graphics, AccessoryRecommendation recommendation,
                                   int panelLeft, int panelRight, boolean panelOnLeft, int mouseY) {
        Font font = Minecraft.getInstance().font;
        List<Component> lines = lines(recommendation);
        // The tooltip width is that of the widest line, or 0 when there are no lines.
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        // The tooltip is drawn 12 pixels right of the given point, so the left-side position
        // subtracts that offset plus the text width and a small gap.
        int x = panelOnLeft ? Math.max(0, panelLeft - width - 24) : panelRight - 8;
        // On the right side, panelRight - 8 plus the 12-pixel offset starts the text 4 pixels past
        // the panel. The left side is clamped at 0, so the tooltip can overlap the panel when
        // there is no room.
        graphics.setComponentTooltipForNextFrame(font, lines, x, mouseY);
    }

    /** Opens the accessory's Hypixel wiki page after the vanilla link confirmation. */
    public static void showSource(Screen parent, AccessoryDefinition definition) {
        // Only spaces are turned into underscores; every other character of the name goes into the
        // link as it is.
        ConfirmLinkScreen.confirmLinkNow(parent, "https://wiki.hypixel.net/" + definition.name().replace(' ', '_'));
    }

    private static List<Component> lines(AccessoryRecommendation recommendation) {
        AccessoryUpgradePath path = recommendation.path();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(recommendation.target().name()).withColor(rarityColor(recommendation.target().rarity())));
        lines.add(Component.translatable("skylume.accessories.tooltip.gain", recommendation.currentMagicalPower(),
                recommendation.targetMagicalPower(), recommendation.gainedMagicalPower()).withColor(0xFF39D9FF));
        // The cost and coins per MP lines appear only when a price is known; otherwise a grey
        // unknown-cost line takes their place.
        lines.add(path.priceKnown()
                ? Component.translatable("skylume.accessories.tooltip.cost", coins(path.netCost()),
                        coins(recommendation.coinsPerMagicalPower())).withColor(0xFFFFC857)
                : Component.translatable("skylume.accessories.tooltip.unknown_cost").withColor(0xFFAAAAAA));
        lines.add(route(recommendation).withColor(0xFFDDDDDD));
        // The uncertainty warning needs a known price, so it never sits beside the unknown-cost
        // line.
        if (path.priceKnown() && path.uncertain()) {
            lines.add(Component.translatable("skylume.accessories.tooltip.uncertain").withColor(0xFFFFAA00));
        }
        if (recommendation.favorite()) {
            lines.add(Component.translatable("skylume.accessories.tooltip.pinned").withColor(0xFFFFC857));
        }
        // The hint is always the last line.
        lines.add(Component.translatable("skylume.accessories.tooltip.hint").withColor(0xFF888896));
        return lines;
    }
}
