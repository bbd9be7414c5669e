// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.utils.Dimension;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The scrolling list of one category: a header entry per non-root group followed by one entry per
 * option, each holding its controller's widget. Entries that are not viewable (filtered out by
 * the search or inside a collapsed group) take no space and are not drawn.
 */
public class OptionListWidget extends YACLSelectionList {
    private final YACLScreen yaclScreen;
    private final ConfigCategory category;
    private final Consumer<DescriptionWithName> hoverEvent;
    private final List<Entry> entries = new ArrayList<>();
    private @Nullable Entry focusedEntry;

    public OptionListWidget(YACLScreen screen, ConfigCategory category, Minecraft client, int x, int y, int width,
                            int height, Consumer<DescriptionWithName> hoverEvent) {
        super(x, y, width, height);
        this.yaclScreen = screen;
        this.category = category;
        this.hoverEvent = hoverEvent;
        refreshOptions();
    }

    /** Rebuilds every entry from the category and scrolls back to the top. */
    public void refreshOptions() {
        clearEntries();
        for (OptionGroup group : category.groups()) {
            GroupSeparatorEntry separator = group.isRoot() ? null : new GroupSeparatorEntry(group);
            if (separator != null) addEntry(separator);
            for (Option<?> option : group.options()) {
                OptionEntry entry = new OptionEntry(option, separator,
                        option.controller().provideWidget(yaclScreen, Dimension.ofInt(0, 0, 1, 1)));
                if (separator != null) separator.optionEntries.add(entry);
                addEntry(entry);
            }
        }
        setScrollAmount(0.0);
    }

    /** Keeps only the entries matching the lower-case query viewable; an empty query shows all. */
    public void updateSearchQuery(String query) {
        for (Entry entry : entries) {
            entry.searchQueryMatches = query.isEmpty() || entry.matchesQuery(query);
            entry.refreshVisibilityState();
        }
        setScrollAmount(scrollAmount());
    }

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

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x40000000);
    }

    protected void extractScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!scrollable()) return;
        int thumbHeight = Math.max(10, getHeight() * getHeight() / contentHeight());
        int thumbY = getY() + (int) ((getHeight() - thumbHeight) * scrollAmount() / maxScrollAmount());
        graphics.fill(scrollBarX(), getY(), scrollBarX() + 5, getY() + getHeight(), 0xFF000000);
        graphics.fill(scrollBarX(), thumbY, scrollBarX() + 5, thumbY + thumbHeight, 0xFF808080);
    }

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

    private void reportHover(Component name, dev.isxander.yacl3.api.OptionDescription description) {
        hoverEvent.accept(DescriptionWithName.of(name, description));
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

        /** Whether the search query (lower case) matches this entry. */
        protected boolean matchesQuery(String query) {
            return false;
        }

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

    /** An option's row: its name on the left half and its controller widget on the right half. */
    public class OptionEntry extends Entry {
        private final Option<?> option;
        private final @Nullable GroupSeparatorEntry group;
        private final AbstractWidget widget;

        public OptionEntry(Option<?> option, @Nullable GroupSeparatorEntry group, AbstractWidget widget) {
            super(OptionListWidget.this);
            this.option = option;
            this.group = group;
            this.widget = widget;
        }

        @Override
        public boolean isViewable() {
            return super.isViewable() && (group == null || group.expanded);
        }

        @Override
        protected boolean matchesQuery(String query) {
            return option.name().getString().toLowerCase(Locale.ROOT).contains(query)
                    || option.description().text().getString().toLowerCase(Locale.ROOT).contains(query)
                    || widget.matchesSearch(query);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                   float partialTick) {
            // A label has no name column; its text takes the whole row.
            int half = option instanceof LabelOption ? 0 : getWidth() / 2;
            if (half > 0) graphics.text(Minecraft.getInstance().font, option.name(), getX() + 4, getY() + 7, 0xFFFFFFFF, true);
            widget.setDimension(Dimension.ofInt(getX() + half, getY() + 1, getWidth() - half, getHeight() - 2));
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            if (hovered) reportHover(option.name(), option.description());
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(widget);
        }
    }

    /** A group's header row; clicking it opens or closes the group. */
    public class GroupSeparatorEntry extends Entry {
        private final OptionGroup group;
        private final List<OptionEntry> optionEntries = new ArrayList<>();
        private boolean expanded;

        public GroupSeparatorEntry(OptionGroup group) {
            super(OptionListWidget.this);
            this.group = group;
            this.expanded = !group.isCollapsed();
            setHeight(20);
        }

        @Override
        protected boolean matchesQuery(String query) {
            return group.name().getString().toLowerCase(Locale.ROOT).contains(query)
                    || optionEntries.stream().anyMatch(entry -> entry.matchesQuery(query));
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                   float partialTick) {
            graphics.text(Minecraft.getInstance().font, Component.literal((expanded ? "▼ " : "▶ ") + group.name().getString()),
                    getX() + 4, getY() + 6, 0xFFFFFFFF, true);
            if (hovered) reportHover(group.name(), group.description());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            expanded = !expanded;
            optionEntries.forEach(Entry::refreshVisibilityState);
            setScrollAmount(scrollAmount());
            return true;
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }
}
