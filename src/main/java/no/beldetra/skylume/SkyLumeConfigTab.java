/*
 * Shows one settings category as a tab. The tab holds an option list, a search field and three
 * footer buttons (Reset/Cancel, Undo, Done/Save), and the buttons call back into the owning
 * screen. The search field stays hidden and 1 pixel wide until the magnifying-glass trigger is
 * clicked, focusSearch is called or a non-blank query arrives. doLayout places every widget inside
 * the tab rectangle it receives. Until then the widgets keep their placeholder sizes and
 * layoutSearchField skips positioning. Search text typed here goes to the screen's global search,
 * and setSearchValue lets the screen push a query back in. Result checks and scoring use the
 * option list when it is a SkyLumeOptionListWidget.
 */
package no.beldetra.skylume;

import dev.isxander.yacl3.gui.OptionListWidget;
import dev.isxander.yacl3.gui.SearchFieldWidget;
import dev.isxander.yacl3.gui.WidgetAndType;
import dev.isxander.yacl3.gui.YACLSelectionList;
import dev.isxander.yacl3.gui.tab.TabExt;
import dev.isxander.yacl3.gui.utils.GuiUtils;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.config.ConfigSearchRanker;

import org.jetbrains.annotations.Nullable;

final class SkyLumeConfigTab implements TabExt {
    /**
     * Layout sizes in pixels. HEADER_HEIGHT covers the title, the description line and the
     * separator above the list.
     */
    private static final int PADDING = 8;
    private static final int SEARCH_HEIGHT = 18;
    private static final int SEARCH_TRIGGER_WIDTH = 22;
    private static final int FOOTER_HEIGHT = 22;
    private static final int HEADER_HEIGHT = 38;

    private final SkyLumeConfigScreen screen;
    private final SkyLumeConfigCategory category;
    private final Tooltip tooltip;

    private final WidgetAndType<OptionListWidget> optionList;
    private final SearchFieldWidget searchField;
    private final MoulActionButton saveButton;
    private final MoulActionButton cancelResetButton;
    private final MoulActionButton undoButton;

    /**
     * Starts as the empty rectangle. layoutSearchField compares against ScreenRectangle.empty()
     * before it places anything.
     */
    private ScreenRectangle area = ScreenRectangle.empty();
    /**
     * Set by focusSearch or by a non-blank query. No code in this class clears it, so the field
     * stays open once opened.
     */
    private boolean searchExpanded;
    /**
     * Starts at -1, so the first doLayout with an ordinary width rebuilds the list's options.
     */
    private int lastListWidth = -1;
    /**
     * Captured at construction so tick can detect a later change of the compact-menu theme
     * setting.
     */
    private boolean lastCompactLayout = SkyLumeTheme.compactMenu();

    SkyLumeConfigTab(SkyLumeConfigScreen screen, SkyLumeConfigCategory category) {
        this.screen = screen;
        this.category = category;
        this.tooltip = Tooltip.create(category.tooltip());

        // The position and size here are placeholders that doLayout replaces. The consumer
        // argument does nothing.
        optionList = YACLSelectionList.asWidget(new SkyLumeOptionListWidget(
                screen, category, Minecraft.getInstance(), 0, 0, 1, 1, ignored -> {}));
        // Every edit in this field is passed to screen.updateGlobalSearch.
        searchField = new SearchFieldWidget(screen, screen.getFont(), 0, 0, 120, SEARCH_HEIGHT,
                Component.literal("Search"), Component.literal("Search all settings"), screen::updateGlobalSearch);
        saveButton = new MoulActionButton(Component.literal("Done"), screen::finishOrSave);
        cancelResetButton = new MoulActionButton(Component.literal("Reset"), screen::cancelOrReset);
        undoButton = new MoulActionButton(Component.literal("Undo"), screen::undo);
        undoButton.setTooltip(Tooltip.create(Component.translatable("yacl.gui.undo.tooltip")));
        // Sets the labels once now, so the buttons read correctly before the first tick.
        updateButtons();
    }

    SkyLumeConfigCategory category() {
        return category;
    }

    void extractPanelHeader(GuiGraphicsExtractor graphics) {
        Component heading = category.name();
        Component detail = category.tooltip();
        // Text width left of the search field, keeping 24 pixels clear, never below 40. For
        // example, with area.left() at 0 and the search field at x 200, the description may use
        // 176 pixels.
        int availableWidth = Math.max(40, searchField.getX() - area.left() - 24);
        // These match the list and footer positions computed in doLayout, so the sunken frame
        // encloses the list and stops 5 pixels above the footer.
        int listTop = area.top() + HEADER_HEIGHT + 4;
        int footerTop = area.bottom() - PADDING - FOOTER_HEIGHT;
        SkyLumeMoulStyle.insetRect(graphics, area.left() + PADDING, listTop,
                area.right() - PADDING, footerTop - 5, SkyLumeMoulStyle.LIGHT_EDGE);
        graphics.text(screen.getFont(), heading, area.left() + PADDING, area.top() + PADDING,
                SkyLumeMoulStyle.TEXT, false);
        // The description is flattened to one line (newlines become spaces) and cut to
        // availableWidth, so it cannot run under the search field.
        graphics.text(screen.getFont(), Component.literal(screen.getFont().plainSubstrByWidth(
                detail.getString().replace('\n', ' '), availableWidth)),
                area.left() + PADDING, area.top() + PADDING + 14, SkyLumeMoulStyle.SECONDARY_TEXT, false);
        // A 1-pixel separator on the last row of the header band.
        graphics.fill(area.left() + PADDING, area.top() + HEADER_HEIGHT - 1,
                area.right() - PADDING, area.top() + HEADER_HEIGHT, 0xFF404040);

        // Magnifying-glass icon that opens the search field
        int searchTriggerX = searchTriggerX();
        int searchTriggerY = area.top() + PADDING;
        int lensDark = 0xFF7BAEB7;
        int lensLight = 0xFFD0EAE9;
        int handleDark = 0xFF684E1E;
        int handleLight = 0xFF896727;
        // Four strips form the lens ring, one line adds its highlight, a translucent fill shades
        // the inside, and two strips make the handle. Everything lies within 17 by 14 pixels of
        // the trigger corner, so it fits the 22 by 18 hit box that tryOpenSearch tests.
        graphics.fill(searchTriggerX + 4, searchTriggerY + 2, searchTriggerX + 11, searchTriggerY + 3, lensDark);
        graphics.fill(searchTriggerX + 2, searchTriggerY + 4, searchTriggerX + 4, searchTriggerY + 11, lensDark);
        graphics.fill(searchTriggerX + 11, searchTriggerY + 4, searchTriggerX + 13, searchTriggerY + 11, lensDark);
        graphics.fill(searchTriggerX + 4, searchTriggerY + 11, searchTriggerX + 11, searchTriggerY + 13, lensDark);
        graphics.fill(searchTriggerX + 4, searchTriggerY + 3, searchTriggerX + 11, searchTriggerY + 4, lensLight);
        graphics.fill(searchTriggerX + 4, searchTriggerY + 4, searchTriggerX + 11, searchTriggerY + 11, 0x40281E0B);
        graphics.fill(searchTriggerX + 11, searchTriggerY + 11, searchTriggerX + 17, searchTriggerY + 14, handleDark);
        graphics.fill(searchTriggerX + 12, searchTriggerY + 11, searchTriggerX + 17, searchTriggerY + 12, handleLight);
    }

    String searchValue() {
        return searchField.getValue();
    }

    void setSearchValue(String query) {
        // The field being typed in keeps its own spaces; the others are synced to the query.
        if (!searchField.getValue().trim().equals(query)) {
            searchField.setValueDoNotUpdate(query);
        }
        // A blank query never collapses the field; it only leaves the expanded state as it was.
        if (!query.isBlank()) {
            searchExpanded = true;
        }
        layoutSearchField();
        // The list is given a lower-cased query, while the field keeps the case the user typed.
        optionList.getType().updateSearchQuery(query.toLowerCase());
    }

    boolean hasSearchResults() {
        // A SkyLume list answers for itself. Any other list counts as having results when at least
        // one entry is viewable.
        return optionList.getType() instanceof SkyLumeOptionListWidget skyLumeList
                ? skyLumeList.hasSearchResults()
                : optionList.getType().children().stream().anyMatch(OptionListWidget.Entry::isViewable);
    }

    boolean groupHasSearchResults(int groupIndex) {
        // Always false when the list is not a SkyLumeOptionListWidget.
        return optionList.getType() instanceof SkyLumeOptionListWidget skyLumeList
                && skyLumeList.groupHasSearchResults(groupIndex);
    }

    int searchResultCount() {
        return optionList.getType() instanceof SkyLumeOptionListWidget skyLumeList ? skyLumeList.searchResultCount() : 0;
    }

    int searchScore(String query) {
        // The tab's score is the better of the category-name match and the best option match. For
        // example, a category score of 30 and an option score of 50 give 50.
        int categoryScore = ConfigSearchRanker.score(query, category.name().getString(),
                ConfigSearchRanker.Field.CATEGORY);
        int optionScore = optionList.getType() instanceof SkyLumeOptionListWidget skyLumeList
                ? skyLumeList.searchScore(query)
                : 0;
        return Math.max(categoryScore, optionScore);
    }

    void focusSearch() {
        searchExpanded = true;
        layoutSearchField();
        screen.setFocused(searchField);
    }

    boolean tryOpenSearch(double mouseX, double mouseY) {
        // The hit box is half-open. With area.right() at 300, the trigger spans x 270 to 291 and y
        // from area.top()+8 to area.top()+25.
        if (mouseX < searchTriggerX() || mouseX >= searchTriggerX() + SEARCH_TRIGGER_WIDTH
                || mouseY < area.top() + PADDING || mouseY >= area.top() + PADDING + SEARCH_HEIGHT) {
            return false;
        }
        focusSearch();
        return true;
    }

    void focusGroup(int groupIndex) {
        if (optionList.getType() instanceof SkyLumeOptionListWidget skyLumeList) {
            skyLumeList.focusGroup(groupIndex);
        }
    }

    void clearControllerFocus() {
        if (optionList.getType() instanceof SkyLumeOptionListWidget skyLumeList) {
            skyLumeList.clearControllerFocus();
        }
    }

    @Override
    public Component getTabTitle() {
        return category.name();
    }

    @Override
    public void visitChildren(Consumer<AbstractWidget> consumer) {
        // Every widget the tab owns is handed over here. A widget left out would not be passed to
        // the consumer.
        consumer.accept(optionList.getWidget());
        consumer.accept(searchField);
        consumer.accept(cancelResetButton);
        consumer.accept(undoButton);
        consumer.accept(saveButton);
    }

    @Override
    public void doLayout(ScreenRectangle tabArea) {
        area = tabArea;
        layoutSearchField();

        // Worked example: for a tab from y 20 to 260, footerY is 230, listY is 62 and listHeight
        // is 230 − 62 − 5 = 163. The height never goes below 40.
        int footerY = tabArea.bottom() - PADDING - FOOTER_HEIGHT;
        int listY = tabArea.top() + HEADER_HEIGHT + 4;
        int listHeight = Math.max(40, footerY - listY - 5);
        int listWidth = tabArea.width() - PADDING * 2;
        OptionListWidget list = optionList.getType();
        list.setX(tabArea.left() + PADDING);
        list.setY(listY);
        list.setWidth(listWidth);
        list.setHeight(listHeight);
        // The options are rebuilt only when the width changes. The current search text is then
        // applied again so the rebuilt entries stay filtered.
        if (lastListWidth != listWidth) {
            lastListWidth = listWidth;
            list.refreshOptions();
            list.updateSearchQuery(searchField.getValue().toLowerCase());
        }

        int gap = 4;
        // The side buttons take a third of the inner width minus two gaps, clamped to 58..92, and
        // Save takes the rest. With a width of 400 the inner width is 384, so the side buttons are
        // 92 and Save is 384 − 184 − 8 = 192.
        int buttonWidth = Math.max(58, Math.min(92, (tabArea.width() - PADDING * 2 - gap * 2) / 3));
        int saveWidth = Math.max(buttonWidth, tabArea.width() - PADDING * 2 - buttonWidth * 2 - gap * 2);
        // The buttons are placed right to left: Save at the right padding, then Undo, then
        // Cancel/Reset, each with a 4-pixel gap.
        int x = tabArea.right() - PADDING - saveWidth;
        saveButton.setRectangle(saveWidth, FOOTER_HEIGHT, x, footerY);
        x -= gap + buttonWidth;
        undoButton.setRectangle(buttonWidth, FOOTER_HEIGHT, x, footerY);
        x -= gap + buttonWidth;
        cancelResetButton.setRectangle(buttonWidth, FOOTER_HEIGHT, x, footerY);
    }

    @Override
    public void tick() {
        boolean compactLayout = SkyLumeTheme.compactMenu();
        // lastCompactLayout is only updated when the list is a SkyLume list, so for other list
        // types the check repeats every tick.
        if (compactLayout != lastCompactLayout && optionList.getType() instanceof SkyLumeOptionListWidget skyLumeList) {
            lastCompactLayout = compactLayout;
            skyLumeList.refreshThemeLayout();
        }
        // Runs every tick, so the labels follow the screen's pending state without needing any
        // event.
        updateButtons();
    }

    @Override
    public @Nullable Tooltip getTooltip() {
        return tooltip;
    }

    /**
     * With pending changes the buttons read Save and Cancel and Undo is enabled; otherwise they
     * read Done and Reset and Undo is disabled. Only labels, tooltips and Undo's active flag
     * change here; the actions bound in the constructor stay the same.
     */
    private void updateButtons() {
        boolean pending = screen.pendingChanges();
        undoButton.active = pending;
        saveButton.setMessage(pending ? Component.translatable("yacl.gui.save")
                : GuiUtils.translatableFallback("yacl.gui.done", CommonComponents.GUI_DONE));
        saveButton.setTooltip(Tooltip.create(pending ? Component.translatable("yacl.gui.save.tooltip")
                : Component.translatable("yacl.gui.finished.tooltip")));
        cancelResetButton.setMessage(pending
                ? GuiUtils.translatableFallback("yacl.gui.cancel", CommonComponents.GUI_CANCEL)
                : Component.literal("Reset"));
        cancelResetButton.setTooltip(Tooltip.create(pending
                ? Component.translatable("yacl.gui.cancel.tooltip")
                : Component.translatable("yacl.gui.reset.tooltip")));
    }

    private void layoutSearchField() {
        if (area == ScreenRectangle.empty()) {
            return;
        }
        // The width is one third of the tab, clamped to 116..164. With a 600-pixel tab it is 164,
        // placed so its right edge sits 4 pixels left of the trigger.
        int searchWidth = Math.min(164, Math.max(116, area.width() / 3));
        boolean visible = searchExpanded || !searchField.getValue().isBlank();
        searchField.visible = visible;
        // A hidden field keeps a 1-pixel width instead of zero, still anchored just left of the
        // trigger.
        int renderedWidth = visible ? searchWidth : 1;
        searchField.setRectangle(renderedWidth, SEARCH_HEIGHT, searchTriggerX() - 4 - renderedWidth, area.top() + PADDING);
    }

    private int searchTriggerX() {
        return area.right() - PADDING - SEARCH_TRIGGER_WIDTH;
    }

    /**
     * A button drawn in the panel style. An inactive button is still drawn, but with dimmed text,
     * and it ignores clicks.
     */
    private static final class MoulActionButton extends net.minecraft.client.gui.components.AbstractWidget {
        private final Runnable action;

        private MoulActionButton(Component message, Runnable action) {
            super(0, 0, 1, 1, message);
            this.action = action;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            SkyLumeMoulStyle.darkRect(graphics, getX(), getY(), getWidth(), getHeight(), false);
            if (active && isHoveredOrFocused()) {
                graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, SkyLumeMoulStyle.BODY_HOVER);
            }
            // The text is centred vertically for an 8-pixel line: a 22-pixel button puts it at
            // getY() + 7.
            graphics.centeredText(Minecraft.getInstance().font, getMessage(),
                    getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2,
                    active ? SkyLumeMoulStyle.TEXT : 0xFF606066);
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // The check keeps a disabled Undo button from running its action.
            if (active) {
                action.run();
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }
    }
}
