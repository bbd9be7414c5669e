/*
 * Replaces the YACL tab bar with a centred panel that holds a header, a collapsible category tree
 * in a sidebar and the current tab's content area. init sizes the panel, gives the content
 * rectangle to the tab manager and builds the tree. rebuildTree recreates the sidebar rows from
 * the shared state treeScroll, expandedTreeTabs and globalSearch, so every change to that state is
 * followed by a rebuild. configureTreeScrollbar clamps treeScroll before the scrollbar draws or
 * takes input. Popup controllers open on a separate screen, which returns here and clears
 * controller focus when it closes.
 */
package no.beldetra.skylume;

import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.ControllerPopupWidget;
import dev.isxander.yacl3.gui.controllers.PopupControllerScreen;
import dev.isxander.yacl3.gui.utils.GuiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class SkyLumeConfigScreen extends YACLScreen implements TooltipScrollOwnerScreen {
    private static final int MAX_PANEL_WIDTH = 512;
    private static final int MAX_PANEL_HEIGHT = 400;
    private static final int HEADER_HEIGHT = 27;
    private static final int MAX_SIDEBAR_WIDTH = 140;
    private static final int TREE_ROW_HEIGHT = 15;
    private static final int SOCIAL_BUTTON_SIZE = 16;

    private final List<TreeButton> treeButtons = new ArrayList<>();
    /**
     * Tabs are compared by identity here, not by equals. Outside a search, only the categories in
     * this set show their group rows.
     */
    private final Set<SkyLumeConfigTab> expandedTreeTabs = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Read from the metadata of the "skylume" mod container. If that container is not found, the
     * string is empty and the header shows only the name and credit.
     */
    private final String version = FabricLoader.getInstance()
            .getModContainer("skylume")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("");
    /**
     * Holds a snapshot taken in init. Before init it is empty, so matchingTabs and the tree have
     * nothing to show.
     */
    private List<Tab> tabs = List.of();
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int sidebarX;
    private int sidebarY;
    private int sidebarWidth;
    private int sidebarHeight;
    /**
     * Pixel offset applied to every tree row. configureTreeScrollbar keeps it between 0 and the
     * content height minus the viewport.
     */
    private int treeScroll;
    /**
     * Always trimmed and never null. A blank value means no filtering.
     */
    private String globalSearch = "";
    private final SkyLumeScrollbar treeScrollbar = new SkyLumeScrollbar();
    private DiscordLinkButton discordButton;

    public SkyLumeConfigScreen(YetAnotherConfigLib config, Screen parent) { super(config, parent); }

    @Override
    protected void init() {
        super.init();
        // The tabs are copied before the navigation bar is removed, so they stay available once
        // the sidebar tree replaces the bar.
        tabs = List.copyOf(tabNavigationBar.getTabs());
        removeWidget(tabNavigationBar);

        // The panel is clamped between minimum and maximum sizes. For example, a width of 854
        // gives min(512, max(320, 830)) = 512, and a height of 480 gives min(400, 456) = 400.
        // Below a width of 344 or a height of 254, the floor of 320 or 230 is kept even if the
        // panel runs past the screen edges.
        panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(320, width - 24));
        panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(230, height - 24));
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        // Panels narrower than 430 get a 128 px sidebar so the content area keeps more width.
        sidebarWidth = panelWidth < 430 ? 128 : MAX_SIDEBAR_WIDTH;
        sidebarX = panelX + 4;
        sidebarY = panelY + HEADER_HEIGHT + 2;
        // The sidebar starts 29 px below the panel top. Subtracting 34 leaves 5 px of the panel
        // below it.
        sidebarHeight = panelHeight - 34;
        int contentX = sidebarX + sidebarWidth + 5;
        int contentY = sidebarY;
        // The content area fills the space right of the sidebar. For example, with panelX 171 and
        // panelWidth 512: sidebarX is 175, contentX is 175+140+5 = 320, and the width is
        // 171+512-4-320 = 359.
        int contentWidth = panelX + panelWidth - 4 - contentX;
        int contentHeight = sidebarHeight;
        tabArea = new ScreenRectangle(contentX, contentY, contentWidth, contentHeight);
        tabManager.setTabArea(tabArea);
        // The current tab is expanded on open, so its groups are listed at once.
        if (tabManager.getCurrentTab() instanceof SkyLumeConfigTab currentTab) expandedTreeTabs.add(currentTab);

        // The button sits in the panel's top-right corner, inset 7 px.
        discordButton = new DiscordLinkButton(panelX + panelWidth - SOCIAL_BUTTON_SIZE - 7,
                panelY + 7, SOCIAL_BUTTON_SIZE, SOCIAL_BUTTON_SIZE, this);
        addRenderableWidget(discordButton);
        rebuildTree();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Draws a translucent dark overlay across the whole screen, under the panel.
        graphics.fill(0, 0, width, height, 0x8c09090d);
        SkyLumeMoulStyle.darkRect(graphics, panelX, panelY, panelWidth, panelHeight, true);

        // Header with the mod credit.
        SkyLumeMoulStyle.darkRect(graphics, panelX + 4, panelY + 5, panelWidth - 9, HEADER_HEIGHT - 7, false);
        graphics.centeredText(font, Component.empty()
                        .append(Component.literal("SkyLume ").withColor(SkyLumeMoulStyle.TITLE))
                        .append(Component.literal(version).withColor(0xff55ffff))
                        .append(Component.literal(" by ").withColor(SkyLumeMoulStyle.TITLE))
                        .append(Component.literal("Wrenfield").withColor(0xffa368ef)),
                panelX + panelWidth / 2, panelY + 10, SkyLumeMoulStyle.TITLE);

        // Sidebar and content wells.
        SkyLumeMoulStyle.darkRect(graphics, sidebarX, sidebarY, sidebarWidth, sidebarHeight, false);
        SkyLumeMoulStyle.darkRect(graphics, tabArea.left(), tabArea.top(), tabArea.width(), tabArea.height(), false);
        // This inset well is the tree viewport, and mouseScrolled hit-tests against the same
        // edges.
        SkyLumeMoulStyle.insetRect(graphics, sidebarX + 10, sidebarY + 30, sidebarX + sidebarWidth - 10, sidebarY + sidebarHeight - 10, 0xff28282e);
        graphics.centeredText(font, Component.literal("Categories"), sidebarX + sidebarWidth / 2, sidebarY + 10, SkyLumeMoulStyle.CATEGORY);

        // Configuring first makes the scrollbar reflect the current content height. It also
        // applies any clamp needed after the tree has shrunk.
        configureTreeScrollbar();
        treeScrollbar.extractRenderState(graphics);
        // The tab header is drawn last, so it sits on top of the content well.
        if (tabManager.getCurrentTab() instanceof SkyLumeConfigTab tab) tab.extractPanelHeader(graphics);
    }

    public void updateGlobalSearch(String search) {
        // Null becomes empty and surrounding spaces are dropped.
        String normalized = search == null ? "" : search.trim();
        // The comparison ignores case, so changing only the letter case does not jump to a tab
        // again.
        boolean changed = !normalized.equalsIgnoreCase(globalSearch);
        globalSearch = normalized;
        for (Tab tab : tabs) if (tab instanceof SkyLumeConfigTab skyLumeTab) skyLumeTab.setSearchValue(normalized);
        SkyLumeConfigTab firstMatch = matchingTabs().stream().findFirst().orElse(null);
        // The view jumps to the best-scoring category only when the search is not blank, some tab
        // matches and the text actually changed.
        if (!normalized.isBlank() && firstMatch != null && changed) {
            if (tabManager.getCurrentTab() != firstMatch) tabManager.setCurrentTab(firstMatch, true);
            firstMatch.focusSearch();
        }
        // Scroll resets to the top because the set and order of rows have changed.
        treeScroll = 0;
        rebuildTree();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int treeLeft = sidebarX + 10;
        int treeTop = sidebarY + 30;
        int treeRight = sidebarX + sidebarWidth - 10;
        int treeBottom = sidebarY + sidebarHeight - 10;
        if (mouseX >= treeLeft && mouseX < treeRight && mouseY >= treeTop && mouseY < treeBottom) {
            // The maximum scroll keeps 8 px of the well free. A notch at the limit leaves
            // treeScroll unchanged, and no rebuild happens.
            int maxScroll = Math.max(0, treeContentHeight() - (treeBottom - treeTop - 8));
            int previous = treeScroll;
            // Each notch moves exactly one row, whatever its magnitude. For example, treeScroll 30
            // with verticalAmount -1 gives 30+15 = 45, which is then clamped to [0, maxScroll].
            treeScroll = Math.max(0, Math.min(maxScroll, treeScroll - (int)Math.signum(verticalAmount) * TREE_ROW_HEIGHT));
            if (previous != treeScroll) rebuildTree();
            // The event is consumed anywhere over the tree, even without movement, so it never
            // scrolls the content behind.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The scrollbar is refreshed before it gets the click, so its geometry and range match the
        // current tree.
        configureTreeScrollbar();
        if (treeScrollbar.mouseClicked(event)) return true;
        // A click that opens the current tab's search field stops here and does not reach the
        // widgets.
        if (tabManager.getCurrentTab() instanceof SkyLumeConfigTab tab && tab.tryOpenSearch(event.x(), event.y()))
            return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        configureTreeScrollbar();
        if (treeScrollbar.mouseDragged(event)) return true;
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The scrollbar sees releases first so it can end a drag that started on it.
        if (treeScrollbar.mouseReleased(event)) return true;
        return super.mouseReleased(event);
    }

    @Override
    public void addPopupControllerWidget(ControllerPopupWidget<?> widget) {
        super.addPopupControllerWidget(widget);
        // The popup is moved to its own screen only while this screen is showing. Otherwise the
        // current screen is left alone.
        if (Minecraft.getInstance().screen == this)
            Minecraft.getInstance().setScreen(new SkyLumePopupControllerScreen(this, widget));
    }

    private void clearActiveControllerFocus() {
        if (tabManager.getCurrentTab() instanceof SkyLumeConfigTab tab) tab.clearControllerFocus();
        setFocused(null);
    }

    private static final class SkyLumePopupControllerScreen extends PopupControllerScreen {
        private final SkyLumeConfigScreen background;
        private final ControllerPopupWidget<?> popup;
        private boolean closing;

        private SkyLumePopupControllerScreen(SkyLumeConfigScreen background, ControllerPopupWidget<?> popup) {
            super(background, popup);
            this.background = background;
            this.popup = popup;
        }

        @Override
        public void onClose() {
            // The flag stops a nested onClose call during the close sequence from running the
            // steps a second time.
            if (closing) return;
            closing = true;
            popup.close();
            GuiUtils.setScreen(background, true);
            // Focus is cleared after returning, so the controller that opened the popup no longer
            // holds focus on this screen.
            background.clearActiveControllerFocus();
            closing = false;
        }
    }

    private void selectTab(SkyLumeConfigTab tab) {
        if (tabManager.getCurrentTab() == tab) {
            // Clicking the current category toggles its expansion, since add returns false when
            // the tab is already present. Clicking another category switches to it and leaves only
            // that one expanded.
            if (!expandedTreeTabs.add(tab)) expandedTreeTabs.remove(tab);
        } else {
            tabManager.setCurrentTab(tab, true);
            expandedTreeTabs.clear();
            expandedTreeTabs.add(tab);
        }
        // Only an upper bound of the full content height is applied here. configureTreeScrollbar
        // later applies the tighter bound of content minus viewport.
        treeScroll = Math.min(treeScroll, Math.max(0, treeContentHeight()));
        rebuildTree();
    }

    private void selectGroup(SkyLumeConfigTab tab, int groupIndex) {
        // Choosing a group collapses every other category and scrolls the tab to that group.
        if (tabManager.getCurrentTab() != tab) tabManager.setCurrentTab(tab, true);
        expandedTreeTabs.clear();
        expandedTreeTabs.add(tab);
        tab.focusGroup(groupIndex);
        rebuildTree();
    }

    private void rebuildTree() {
        // Old rows are removed from the screen first, so repeated rebuilds never stack duplicate
        // widgets.
        for (TreeButton button : treeButtons) removeWidget(button);
        treeButtons.clear();
        int x = sidebarX + 14;
        // Rows start 4 px inside the well and move up by the scroll offset.
        int y = sidebarY + 34 - treeScroll;
        int width = sidebarWidth - 28;
        // Top and bottom are the bounds a row must fit in completely to be shown.
        int top = sidebarY + 31;
        int bottom = sidebarY + sidebarHeight - 11;
        Tab current = tabManager.getCurrentTab();
        for (SkyLumeConfigTab skyLumeTab : matchingTabs()) {
            boolean selected = skyLumeTab == current;
            // A non-blank search forces every listed category open, whatever expandedTreeTabs
            // holds.
            boolean expanded = !globalSearch.isBlank() || expandedTreeTabs.contains(skyLumeTab);
            // During a search the title carries the result count, for example "General (3)".
            Component categoryTitle = globalSearch.isBlank()
                    ? skyLumeTab.getTabTitle()
                    : Component.literal(skyLumeTab.getTabTitle().getString() + " (" + skyLumeTab.searchResultCount() + ")");
            TreeButton categoryButton = new TreeButton(x, y, width, TREE_ROW_HEIGHT, categoryTitle, selected, false, expanded,
                    () -> selectTab(skyLumeTab));
            placeTreeButton(categoryButton, top, bottom);
            y += TREE_ROW_HEIGHT;
            if (!expanded) continue;
            int groupIndex = 0;
            // groupIndex counts non-root groups only and advances before non-matching groups are
            // skipped. For groups [root, A, B, C] with only C matching, C still gets index 2.
            for (OptionGroup group : skyLumeTab.category().groups()) {
                if (group.isRoot()) continue;
                // Copied into a local variable because the lambda needs a value that does not
                // change.
                int selectedGroupIndex = groupIndex;
                boolean matchingGroup = globalSearch.isBlank() || skyLumeTab.groupHasSearchResults(groupIndex);
                groupIndex++;
                if (!matchingGroup) continue;
                TreeButton groupButton = new TreeButton(x + 12, y, width - 13, TREE_ROW_HEIGHT, group.name(), false, true, false,
                        () -> selectGroup(skyLumeTab, selectedGroupIndex));
                placeTreeButton(groupButton, top, bottom);
                y += TREE_ROW_HEIGHT;
            }
        }
    }

    private void placeTreeButton(TreeButton button, int top, int bottom) {
        // Rows that are even partly outside the viewport are neither drawn nor clickable.
        // rebuildTree still advances y for them.
        if (button.getY() >= top && button.getBottom() <= bottom) {
            treeButtons.add(button);
            addRenderableWidget(button);
        }
    }

    /**
     * Mirrors the row rules of rebuildTree but counts off-screen rows too. For example, three
     * categories with one expanded holding four non-root groups give 7 rows, or 105 px.
     */
    private int treeContentHeight() {
        int rows = 0;
        for (SkyLumeConfigTab skyLumeTab : matchingTabs()) {
            rows++;
            if (!globalSearch.isBlank() || expandedTreeTabs.contains(skyLumeTab)) {
                if (globalSearch.isBlank()) {
                    rows += (int)skyLumeTab.category().groups().stream().filter(group -> !group.isRoot()).count();
                } else {
                    int groupIndex = 0;
                    for (OptionGroup group : skyLumeTab.category().groups()) {
                        // The index advances only for non-root groups, matching the numbering in
                        // rebuildTree.
                        if (group.isRoot() || !skyLumeTab.groupHasSearchResults(groupIndex++)) continue;
                        rows++;
                    }
                }
            }
        }
        return rows * TREE_ROW_HEIGHT;
    }

    private List<SkyLumeConfigTab> matchingTabs() {
        List<SkyLumeConfigTab> result = new ArrayList<>();
        for (Tab tab : tabs) {
            if (tab instanceof SkyLumeConfigTab skyLumeTab && (globalSearch.isBlank() || skyLumeTab.hasSearchResults()))
                result.add(skyLumeTab);
        }
        // During a search, tabs without results are dropped and the rest are sorted by descending
        // searchScore. List.sort is stable, so tabs with equal scores keep their original order.
        if (!globalSearch.isBlank())
            result.sort(Comparator.<SkyLumeConfigTab>comparingInt(tab -> tab.searchScore(globalSearch)).reversed());
        return result;
    }

    private void configureTreeScrollbar() {
        int top = sidebarY + 31;
        int bottom = sidebarY + sidebarHeight - 11;
        // The viewport is at least 1, and content is at least the viewport, so maximum is never
        // negative. For example, a sidebarHeight of 366 gives a viewport of 324; with 400 px of
        // content, maximum is 76.
        int viewport = Math.max(1, bottom - top);
        int content = Math.max(viewport, treeContentHeight());
        int maximum = Math.max(0, content - viewport);
        int clampedScroll = Math.max(0, Math.min(maximum, treeScroll));
        // A rebuild happens here when the tree has shrunk below the current offset, for example
        // after a category collapses.
        if (clampedScroll != treeScroll) {
            treeScroll = clampedScroll;
            rebuildTree();
        }
        // The scrollbar is a 5 px bar along the right edge of the well. Its callback rounds the
        // value and rebuilds only when the offset actually changes.
        treeScrollbar.configure(sidebarX + sidebarWidth - 17, top, 5, viewport, treeScroll, maximum, viewport, content,
                value -> {
                    int next = (int)Math.round(value);
                    if (next != treeScroll) {
                        treeScroll = next;
                        rebuildTree();
                    }
                });
    }

    /**
     * Holds the state captured when the tree is built. Any change in selection or expansion
     * therefore needs a new button from rebuildTree.
     */
    private static final class TreeButton extends AbstractWidget {
        private final boolean selected;
        private final boolean child;
        private final boolean expanded;
        private final Runnable action;
        private TreeButton(int x, int y, int width, int height, Component message, boolean selected, boolean child,
                           boolean expanded, Runnable action) {
            super(x, y, width, height, message);
            this.selected = selected;
            this.child = child;
            this.expanded = expanded;
            this.action = action;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean highlighted = isHoveredOrFocused();
            // The hover fill applies only to category rows that are not selected.
            if (!child && highlighted && !selected) graphics.fill(getX(), getY(), getRight(), getBottom(), 0x3028282e);
            if (child) {
                int lineX = getX() - 6;
                graphics.fill(lineX, getY() - 2, lineX + 1, getBottom() + 2, SkyLumeMoulStyle.TREE_LINE);
                graphics.fill(lineX, getY() + getHeight() / 2, lineX + 5, getY() + getHeight() / 2 + 1, SkyLumeMoulStyle.TREE_LINE);
            }
            int color = selected ? SkyLumeMoulStyle.SELECTED : child ? 0xff707070 : 0xffffffff;
            String prefix = child ? "" : expanded ? "▼ " : "▶ ";
            String text = getMessage().getString();
            // The text width subtracts the expand arrow, or a 2 px indent for group rows, and is
            // at least 1.
            int textWidth = Math.max(1, getWidth() - (child ? 2 : 0) - Minecraft.getInstance().font.width(prefix));
            String visible = Minecraft.getInstance().font.plainSubstrByWidth(text, textWidth);
            // When the text is cut, it is cut again to leave room for "..." before that suffix is
            // appended.
            if (visible.length() < text.length()) {
                visible = Minecraft.getInstance().font.plainSubstrByWidth(text,
                        Math.max(1, textWidth - Minecraft.getInstance().font.width("..."))) + "...";
            }
            Component visibleText = Component.literal(prefix + visible);
            if (selected) visibleText = visibleText.copy().withStyle(style -> style.withUnderlined(true));
            // Centres 8 px glyphs in the row; with a height of 15 the offset is (15-8)/2 = 3.
            graphics.text(Minecraft.getInstance().font, visibleText, getX() + (child ? 2 : 0), getY() + (getHeight() - 8) / 2, color, false);
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) { action.run(); }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
    }

    private static final class DiscordLinkButton extends AbstractWidget {
        private final Screen parent;
        /**
         * Read once when the button is built, so it stays the same for the life of this screen.
         */
        private final boolean configured;

        private DiscordLinkButton(int x, int y, int width, int height, Screen parent) {
            super(x, y, width, height, Component.literal("Discord"));
            this.parent = parent;
            this.configured = SkyLumeLinks.hasDiscord();
            // The button stays active even without a link, so hover and the tooltip still work. A
            // click then does nothing.
            this.active = true;
            setTooltip(Tooltip.create(Component.literal(configured ? "Open the official SkyLume Discord" : "Official SkyLume Discord - coming soon")));
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int left = getX();
            int top = getY();
            int right = getRight();
            int bottom = getBottom();
            // The glyph uses the brand colour when a link exists and grey otherwise.
            int brand = configured ? 0xff5865f2 : 0xff686a74;
            int ink = 0xff1b1b22;

            if (isHoveredOrFocused()) {
                graphics.fill(left, top, right, bottom, 0xff272730);
                graphics.fill(left, bottom - 1, right, bottom, 0xff55ffff);
            }

            // Discord glyph drawn from small rectangles.
            graphics.fill(left + 5, top + 2, right - 5, top + 3, brand);
            graphics.fill(left + 3, top + 3, right - 3, top + 5, brand);
            graphics.fill(left + 2, top + 5, right - 2, bottom - 5, brand);
            graphics.fill(left + 3, bottom - 5, right - 3, bottom - 3, brand);
            graphics.fill(left + 4, bottom - 3, left + 7, bottom - 2, brand);
            graphics.fill(right - 7, bottom - 3, right - 4, bottom - 2, brand);
            // The two eyes and the mouth are cut into the body with the dark ink colour.
            graphics.fill(left + 5, top + 7, left + 7, top + 9, ink);
            graphics.fill(right - 7, top + 7, right - 5, top + 9, ink);
            graphics.fill(left + 6, top + 10, right - 6, top + 11, ink);
            graphics.fill(left + 5, top + 9, left + 6, top + 10, ink);
            graphics.fill(right - 6, top + 9, right - 5, top + 10, ink);
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // Opens the link only when one is configured. The parent screen is passed along.
            if (configured) SkyLumeLinks.openDiscord(parent);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates the title, then a hint that depends on whether a link is available.
            output.add(NarratedElementType.TITLE, getMessage());
            output.add(NarratedElementType.HINT, Component.literal(configured
                    ? "Opens the official SkyLume Discord link"
                    : "The official SkyLume Discord is not available yet"));
        }
    }
}
