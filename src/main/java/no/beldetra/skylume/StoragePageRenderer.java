package no.beldetra.skylume;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

/**
 * Draws one storage page as a card in a 178 by 116 cell: a 176 by 106 body with the page label
 * on top and the 9 by 5 slot grid at +8, +18, 18 pixels per slot. Used by the overlay, the
 * overview and the page preview.
 */
public final class StoragePageRenderer {
    private static final int CARD_WIDTH = 176;
    private static final int CARD_HEIGHT = 106;
    private static final int SLOT_SIZE = 18;

    private StoragePageRenderer() {
    }

    /**
     * Draws an inactive card with its stored items and shows the hovered item's tooltip.
     */
    public static void renderCard(GuiGraphicsExtractor graphics, StorageIndex.StoragePage page, String query,
            int x, int y, int mouseX, int mouseY) {
        renderCard(graphics, page, query, x, y, mouseX, mouseY, false, StorageIndex.isIndexed(page), true, true);
        ItemStack hovered = hoveredStack(page, x, y, mouseX, mouseY);
        if (!hovered.isEmpty()) {
            Minecraft client = Minecraft.getInstance();
            graphics.setComponentTooltipForNextFrame(client.font, Screen.getTooltipFromItem(client, hovered),
                    mouseX, mouseY);
        }
    }

    /**
     * The border shows the active page in the highlight colour and a hovered card in the accent
     * colour; a page not indexed yet has a muted label. With a query, matching items are
     * highlighted and the others greyed out. Hover effects need the pointer inside the grid, and
     * stored items are skipped when the caller draws live slots instead.
     */
    public static void renderCard(GuiGraphicsExtractor graphics, StorageIndex.StoragePage page, String query,
            int x, int y, int mouseX, int mouseY, boolean active, boolean indexed, boolean pointerInsideGrid,
            boolean drawStoredItems) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.storage();
        // The card counts as hovered anywhere inside its 176 by 106 body, but only when the caller
        // says the pointer is inside the grid, so a card under another layer never lights up.
        boolean hovered = pointerInsideGrid && mouseX >= x && mouseX < x + CARD_WIDTH
                && mouseY >= y && mouseY < y + CARD_HEIGHT;
        graphics.fill(x, y, x + CARD_WIDTH, y + CARD_HEIGHT,
                active ? palette.highlight : hovered ? palette.accent : palette.header);
        graphics.fill(x + 1, y + 1, x + CARD_WIDTH - 1, y + CARD_HEIGHT - 1, palette.panel);
        graphics.text(Minecraft.getInstance().font, page.label, x + 8, y + 6,
                indexed ? palette.text : palette.muted, false);
        // 45 slots are the 9 by 5 grid; empty frames are drawn for all of them before any item.
        for (int slot = 0; slot < 45; slot++) {
            renderInventorySlot(graphics, slotX(x, slot), slotY(y, slot), palette.slot);
        }
        if (drawStoredItems) {
            for (StorageIndex.StoredItem item : page.items) {
                // Stored slot numbers outside 0..44 are skipped, so a bad index cannot draw
                // outside the card.
                if (item.slot < 0 || item.slot >= 45) continue;
                ItemStack stack = StorageIndex.visualStack(page, item);
                if (stack.isEmpty()) continue;
                int slotX = slotX(x, item.slot);
                int slotY = slotY(y, item.slot);
                graphics.item(stack, slotX, slotY);
                graphics.itemDecorations(Minecraft.getInstance().font, stack, slotX, slotY);
                // A blank query leaves every item unmarked; only a non-blank one splits items into
                // highlighted and greyed.
                if (query.isBlank()) continue;
                if (StorageIndex.itemMatches(item, query)) renderSearchHighlight(graphics, slotX, slotY);
                else graphics.fill(slotX, slotY, slotX + 16, slotY + 16, 0xA0606060);
            }
        }
        // Drawn after the items so the white hover tint sits on top of the item.
        int hoveredSlot = pointerInsideGrid ? slotAt(x, y, mouseX, mouseY) : -1;
        if (hoveredSlot >= 0) {
            int slotX = slotX(x, hoveredSlot);
            int slotY = slotY(y, hoveredSlot);
            graphics.fill(slotX, slotY, slotX + 16, slotY + 16, 0x80FFFFFF);
        }
    }

    /** The stored item under the pointer, or EMPTY when the pointer is not on a filled slot. */
    public static ItemStack hoveredStack(StorageIndex.StoragePage page, int x, int y, int mouseX, int mouseY) {
        int slot = slotAt(x, y, mouseX, mouseY);
        if (slot < 0) return ItemStack.EMPTY;
        for (StorageIndex.StoredItem item : page.items) {
            // The first stored item with this slot number wins if several share it.
            if (item.slot == slot) return StorageIndex.visualStack(page, item);
        }
        return ItemStack.EMPTY;
    }

    /** A tint and a frame in the configured search highlight colour around a 16 pixel slot. */
    public static void renderSearchHighlight(GuiGraphicsExtractor graphics, int x, int y) {
        int color = SkyLumeTheme.storageSearchHighlight();
        graphics.fill(x, y, x + 16, y + 16, SkyLumeTheme.withAlpha(color, 0x50));
        graphics.outline(x - 1, y - 1, 18, 18, color);
    }

    /** A vanilla-style sunken slot: dark top-left edge, white bottom-right edge, filled inside. */
    public static void renderInventorySlot(GuiGraphicsExtractor graphics, int x, int y, int argb) {
        // The three fills must stay in this order: the 18 pixel dark square, then white from the
        // top-left corner inward, then the 16 pixel fill. That leaves a dark one pixel edge top
        // and left and a white one bottom and right.
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
        graphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
        graphics.fill(x, y, x + 16, y + 16, argb);
    }

    /** The page slot whose 16 pixel square holds the pointer, or -1 (gaps between slots too). */
    private static int slotAt(int x, int y, int mouseX, int mouseY) {
        // floorDiv keeps a pointer left of the grid negative. An offset of -5 gives column -1,
        // while plain division would give 0 and hit slot 0.
        int column = Math.floorDiv(mouseX - x - 8, SLOT_SIZE);
        int row = Math.floorDiv(mouseY - y - 18, SLOT_SIZE);
        if (column < 0 || column >= 9 || row < 0 || row >= 5) return -1;
        int slot = row * 9 + column;
        // Each cell is 18 pixels but the slot square is 16. An offset of 17 is column 0 yet past
        // the square, so the 2 pixel gap returns -1.
        return mouseX < slotX(x, slot) + 16 && mouseY < slotY(y, slot) + 16 ? slot : -1;
    }

    private static int slotX(int cardX, int slot) {
        // Slot 10 is column 1, row 1, so it sits at cardX + 26 and cardY + 36.
        return cardX + 8 + (slot % 9) * SLOT_SIZE;
    }

    private static int slotY(int cardY, int slot) {
        return cardY + 18 + (slot / 9) * SLOT_SIZE;
    }
}
