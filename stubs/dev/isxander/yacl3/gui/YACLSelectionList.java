// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A vertically scrolling list widget. The scroll amount is kept within 0..maxScrollAmount and
 * every change re-lays out the entries.
 */
public abstract class YACLSelectionList extends AbstractWidget {
    private static final int SCROLL_STEP = 20;
    private double scrollAmount;

    protected YACLSelectionList(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    /** Pairs the list with itself as the screen widget, keeping its own type for callers. */
    public static <T extends YACLSelectionList> WidgetAndType<T> asWidget(T list) {
        return new WidgetAndType<>(list, list);
    }

    /** Total height of the visible entries. */
    protected abstract int contentHeight();

    /** Places the entries for the current position, width and scroll amount. */
    protected abstract void repositionEntries();

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
        repositionEntries();
    }

    public double maxScrollAmount() {
        return Math.max(0, contentHeight() - getHeight());
    }

    public boolean scrollable() {
        return maxScrollAmount() > 0;
    }

    /** Left edge of the scrollbar, which runs along the list's right side. */
    protected int scrollBarX() {
        return getX() + getWidth() - 6;
    }

    /** Width of each entry, leaving room for the scrollbar. */
    public int getRowWidth() {
        return getWidth() - 8;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!scrollable() || !isMouseOver(mouseX, mouseY)) return false;
        setScrollAmount(scrollAmount - verticalAmount * SCROLL_STEP);
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
