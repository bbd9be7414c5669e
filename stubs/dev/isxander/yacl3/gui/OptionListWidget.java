// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The scrolling list of one category. The subclass builds the entries (refreshOptions) and filters
 * them (updateSearchQuery); entries that are not viewable take no space and are not drawn.
 */
public abstract class OptionListWidget extends YACLSelectionList {
    private final List<Entry> entries = new ArrayList<>();
    private @Nullable Entry focusedEntry;

    /**
     * The screen, category, client and hover callback are ignored in this stub, so nothing ever
     * reaches hoverEvent; the library's list passes the hovered or focused entry's name and
     * description to that callback.
     */
    public OptionListWidget(YACLScreen screen, ConfigCategory category, Minecraft client, int x, int y, int width,
                            int height, Consumer<DescriptionWithName> hoverEvent) {
        super(x, y, width, height);
        refreshOptions();
    }

    /** Rebuilds every entry from the category and scrolls back to the top. */
    public abstract void refreshOptions();

    /** Keeps only the entries matching the query viewable. */
    public abstract void updateSearchQuery(String query);

    public List<Entry> children() {
        return entries;
    }

    protected void clearEntries() {
        entries.clear();
        focusedEntry = null;
    }

    protected void addEntry(Entry entry) {
        entries.add(entry);
    }

    public void setFocused(@Nullable Entry entry) {
        focusedEntry = entry;
    }

    public @Nullable Entry getFocused() {
        return focusedEntry;
    }

    /** The viewable entry under the point, or null outside the list or between entries. */
    protected @Nullable Entry getEntryAtPosition(double x, double y) {
        if (!isMouseOver(x, y)) return null;
        repositionEntries();
        for (Entry entry : entries) {
            if (entry.isViewable() && entry.isMouseOver(x, y)) return entry;
        }
        return null;
    }

    @Override
    protected int contentHeight() {
        int height = 0;
        for (Entry entry : entries) {
            if (entry.isViewable()) height += entry.getHeight();
        }
        return height;
    }

    @Override
    protected void repositionEntries() {
        int y = getY() - (int) scrollAmount();
        for (Entry entry : entries) {
            entry.x = getX();
            entry.y = y;
            entry.width = getRowWidth();
            if (entry.isViewable()) y += entry.getHeight();
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        repositionEntries();
        extractListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        for (Entry entry : entries) {
            if (entry.isViewable() && entry.getY() + entry.getHeight() > getY() && entry.getY() < getY() + getHeight()) {
                entry.extractContent(graphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), partialTick);
            }
        }
        graphics.disableScissor();
        extractScrollbar(graphics, mouseX, mouseY);
    }

    /** Draws behind the entries; the subclass draws its own. */
    protected abstract void extractListBackground(GuiGraphicsExtractor graphics);

    /** Draws the scrollbar; the subclass draws its own. */
    protected abstract void extractScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY);

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Entry entry = getEntryAtPosition(event.x(), event.y());
        if (entry != null && entry.mouseClicked(event, doubleClick)) {
            setFocused(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Every drag goes to the focused entry, whatever the button and whether or not a drag is
        // in progress; Minecraft's default container handling forwards a drag only while dragging
        // with the left button.
        return focusedEntry != null && focusedEntry.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return focusedEntry != null && focusedEntry.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return focusedEntry != null && focusedEntry.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focusedEntry != null && focusedEntry.charTyped(event);
    }

    /**
     * One row of the list. Input goes to the child widget under the pointer, which then keeps the
     * focus for drags, releases and keys.
     */
    public abstract static class Entry implements GuiEventListener {
        protected final OptionListWidget list;
        /** Whether the entry matches the current search; cleared entries are not viewable. */
        protected boolean searchQueryMatches = true;
        private boolean wasViewable = true;
        private int x;
        private int y;
        private int width;
        private int height = 22;
        private @Nullable GuiEventListener focusedChild;

        protected Entry(OptionListWidget list) {
            this.list = list;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                            float partialTick);

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        public boolean isViewable() {
            return searchQueryMatches;
        }

        /** Re-checks isViewable and calls onBecameViewable when the entry turns viewable again. */
        protected void refreshVisibilityState() {
            boolean viewable = isViewable();
            if (viewable && !wasViewable) onBecameViewable();
            wasViewable = viewable;
        }

        protected void onBecameViewable() {
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        public void setFocused(@Nullable GuiEventListener child) {
            focusedChild = child;
        }

        public @Nullable GuiEventListener getFocused() {
            return focusedChild;
        }

        public void setFocused(boolean focused) {
            if (!focused) focusedChild = null;
        }

        public boolean isFocused() {
            return list.getFocused() == this;
        }

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            for (GuiEventListener child : children()) {
                if (child.isMouseOver(event.x(), event.y()) && child.mouseClicked(event, doubleClick)) {
                    setFocused(child);
                    return true;
                }
            }
            return false;
        }

        public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
            // Like the list's drag handling, this forwards every drag to the focused child without
            // the left-button and dragging checks Minecraft's default container handling makes.
            return focusedChild != null && focusedChild.mouseDragged(event, deltaX, deltaY);
        }

        public boolean mouseReleased(MouseButtonEvent event) {
            return focusedChild != null && focusedChild.mouseReleased(event);
        }

        public boolean keyPressed(KeyEvent event) {
            return focusedChild != null && focusedChild.keyPressed(event);
        }

        public boolean charTyped(CharacterEvent event) {
            return focusedChild != null && focusedChild.charTyped(event);
        }
    }
}
