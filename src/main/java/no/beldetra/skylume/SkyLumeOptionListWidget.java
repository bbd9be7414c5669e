/*
 * Replaces the YACL option list with a card layout in which each non-root group becomes a
 * collapsible header row and each option becomes a card holding its name, its control and a
 * wrapped description. refreshOptions builds the entries, adds each option card to its group
 * header, and then sets heights and layout. A search updates option cards before group headers
 * because a header's match depends on its children. Clicks go first to the custom scrollbar and
 * then to the clicked card's control, which is remembered so that drags and the release reach it.
 * Boolean and colour options get subclassed controllers with their own drawing and popup
 * placement.
 */
package no.beldetra.skylume;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.DescriptionWithName;
import dev.isxander.yacl3.gui.OptionListWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.BooleanController;
import dev.isxander.yacl3.gui.controllers.ColorController;
import dev.isxander.yacl3.gui.controllers.ColorPickerWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.config.ConfigSearchRanker;

final class SkyLumeOptionListWidget extends OptionListWidget {
    /**
     * Layout sizes in pixels; TEXT_LINE_STEP is the vertical distance between wrapped text lines,
     * and GROUP_CHILD_INDENT is the left offset for cards under a group header.
     */
    private static final int LABEL_HEIGHT = 38;
    private static final int GROUP_HEIGHT = 20;
    private static final int CARD_GAP = 4;
    private static final int CONTROL_HEIGHT = 23;
    private static final int TEXT_LINE_STEP = 10;
    private static final int GROUP_CHILD_INDENT = 12;

    /**
     * These keep their own copies of the constructor arguments so the overrides below can read
     * them. If the superclass constructor calls refreshOptions, these fields are still null at
     * that point.
     */
    private YACLScreen skyLumeScreen;
    private ConfigCategory skyLumeCategory;
    private Consumer<DescriptionWithName> skyLumeHoverEvent;
    private final SkyLumeScrollbar skyLumeScrollbar = new SkyLumeScrollbar();
    /**
     * Card whose control took the last click. Drags and the release go to it, and it is cleared by
     * any new click, by a scrollbar click and by the release.
     */
    private MoulOptionEntry activeControllerEntry;

    SkyLumeOptionListWidget(YACLScreen screen, ConfigCategory category, net.minecraft.client.Minecraft client,
                            int x, int y, int width, int height, Consumer<DescriptionWithName> hoverEvent) {
        super(screen, category, client, x, y, width, height, hoverEvent);
        this.skyLumeScreen = screen;
        this.skyLumeCategory = category;
        this.skyLumeHoverEvent = hoverEvent;
        // The guard in refreshOptions turns any earlier call into a no-op, so the real build
        // happens here once the fields are set.
        refreshOptions();
    }

    @Override
    public void refreshOptions() {
        // Null only while the superclass constructor is still running; see the constructor.
        if (skyLumeCategory == null) {
            return;
        }
        clearEntries();
        for (OptionGroup group : skyLumeCategory.groups()) {
            // The root group gets no header, so its options are top-level cards with no indent and
            // no tree lines.
            MoulGroupEntry groupEntry = group.isRoot() ? null : new MoulGroupEntry(group);
            if (groupEntry != null) {
                addEntry(groupEntry);
            }
            for (Option<?> option : group.options()) {
                // Label options are text-only cards and get no controller, so their widget stays
                // null.
                AbstractWidget controller = option instanceof LabelOption ? null : createController(option);
                MoulOptionEntry optionEntry = new MoulOptionEntry(option, groupEntry, controller);
                if (groupEntry != null) {
                    groupEntry.addChild(optionEntry);
                }
                addEntry(optionEntry);
            }
        }
        // Heights come first because cardHeight depends on the current row width. The scroll is
        // then reset to the top and the layout is re-applied.
        refreshEntryHeights();
        setScrollAmount(0.0);
        refreshEntryLayout();
    }

    private AbstractWidget createController(Option<?> option) {
        // Booleans and colours get local subclasses for custom drawing and popup placement. Other
        // controllers use YACL's widget with a 1x1 placeholder size, because the real bounds are
        // set on every frame in extractContent.
        if (option.controller() instanceof BooleanController booleanController) {
            return new MoulBooleanToggleWidget(booleanController);
        }
        if (option.controller() instanceof ColorController colorController) {
            return new MoulColorControllerElement(colorController);
        }
        return option.controller().provideWidget(skyLumeScreen, Dimension.ofInt(0, 0, 1, 1));
    }

    @Override
    public void updateSearchQuery(String search) {
        // Lower-cased and trimmed once here, so the entries compare with plain contains. A null
        // query counts as empty, and an empty query matches everything.
        String normalized = search == null ? "" : search.toLowerCase(Locale.ROOT).trim();
        // Option cards must be updated first, because MoulGroupEntry.updateSearch reads each
        // child's matchesSearch result.
        for (Entry entry : children()) {
            if (entry instanceof MoulOptionEntry optionEntry) {
                optionEntry.updateSearch(normalized);
            }
        }
        for (Entry entry : children()) {
            if (entry instanceof MoulGroupEntry groupEntry) {
                groupEntry.updateSearch(normalized);
            }
        }
        refreshEntryHeights();
        refreshEntryLayout();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The scrollbar geometry depends on the current scroll and size, so it is rebuilt before
        // the hit test.
        configureSkyLumeScrollbar();
        if (skyLumeScrollbar.mouseClicked(event)) {
            activeControllerEntry = null;
            return true;
        }
        // Every card except the clicked one is unfocused, so that only one control keeps its text
        // field or picker focus.
        activeControllerEntry = null;
        Entry clicked = getEntryAtPosition(event.x(), event.y());
        for (Entry entry : children()) {
            if (entry instanceof MoulOptionEntry optionEntry && optionEntry != clicked) {
                optionEntry.unfocus();
            }
        }
        // The click stays with the card only when its control consumed it. Any other click, such
        // as one on a group header's toggle, falls through to the superclass.
        if (clicked instanceof MoulOptionEntry optionEntry
                && optionEntry.clickController(event, doubleClick)) {
            setFocused(optionEntry);
            activeControllerEntry = optionEntry;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        configureSkyLumeScrollbar();
        if (skyLumeScrollbar.mouseDragged(event)) {
            return true;
        }
        if (activeControllerEntry != null && activeControllerEntry.dragController(event, deltaX, deltaY)) {
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (skyLumeScrollbar.mouseReleased(event)) {
            activeControllerEntry = null;
            return true;
        }
        if (activeControllerEntry != null) {
            // activeControllerEntry is cleared before the release is delivered, so it is null
            // afterwards whether or not the control handles the release.
            MoulOptionEntry entry = activeControllerEntry;
            activeControllerEntry = null;
            if (entry.releaseController(event)) {
                return true;
            }
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Entry entry = getEntryAtPosition(mouseX, mouseY);
        // The wheel goes to a control only when the cursor is over that control and the control
        // consumes it; otherwise the list scrolls.
        if (entry instanceof MoulOptionEntry optionEntry
                && optionEntry.widget != null
                && optionEntry.widget.isMouseOver(mouseX, mouseY)
                && optionEntry.widget.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Every option control is offered the key in list order, whether or not it has focus, and
        // the first one that returns true ends the loop.
        for (Entry entry : children()) {
            if (entry instanceof MoulOptionEntry optionEntry && optionEntry.keyPressed(event)) {
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        for (Entry entry : children()) {
            if (entry instanceof MoulOptionEntry optionEntry && optionEntry.charTyped(event)) {
                return true;
            }
        }
        return super.charTyped(event);
    }

    /**
     * groupIndex counts only group headers, so root options are skipped. The chosen group is
     * expanded and every other group is collapsed, and each change is stored through setExpanded.
     * An index out of range collapses them all.
     */
    void focusGroup(int groupIndex) {
        int index = 0;
        for (Entry entry : children()) {
            if (entry instanceof MoulGroupEntry groupEntry) {
                boolean selected = index++ == groupIndex;
                groupEntry.setExpanded(selected);
                if (selected) {
                    // Scrolls so the chosen header sits 4 px below the list top. For example,
                    // scroll 100, header y 250 and list y 50 give 100 + 250 - 50 - 4 = 296,
                    // clamped at 0.
                    setScrollAmount(Math.max(0, scrollAmount() + groupEntry.getY() - getY() - 4));
                }
            }
        }
    }

    boolean hasSearchResults() {
        // Cards inside a collapsed group are not viewable, so only search hits that are visible
        // count.
        return children().stream().anyMatch(Entry::isViewable);
    }

    boolean groupHasSearchResults(int groupIndex) {
        int index = 0;
        for (Entry entry : children()) {
            // Uses the same header-only index as focusGroup and returns false when no header has
            // that index.
            if (entry instanceof MoulGroupEntry groupEntry && index++ == groupIndex) {
                return groupEntry.matchesSearch();
            }
        }
        return false;
    }

    int searchResultCount() {
        int result = 0;
        for (Entry entry : children()) {
            // Counts every matching option card, including label cards and cards hidden inside
            // collapsed groups.
            if (entry instanceof MoulOptionEntry optionEntry && optionEntry.matchesSearch()) {
                result++;
            }
        }
        return result;
    }

    int searchScore(String query) {
        // Highest ConfigSearchRanker score over all headers and cards; the result is 0 when
        // nothing scores.
        int best = 0;
        for (Entry entry : children()) {
            if (entry instanceof MoulGroupEntry groupEntry) {
                best = Math.max(best, groupEntry.searchScore(query));
            } else if (entry instanceof MoulOptionEntry optionEntry) {
                best = Math.max(best, optionEntry.searchScore(query));
            }
        }
        return best;
    }

    /**
     * Left empty so no shared list background is drawn behind the cards.
     */
    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        // SkyLume draws each card as its own panel.
    }

    protected void extractScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The bar is drawn only when the content overflows the view.
        if (!scrollable()) {
            return;
        }
        configureSkyLumeScrollbar();
        skyLumeScrollbar.extractRenderState(graphics);
    }

    private void configureSkyLumeScrollbar() {
        int trackHeight = getHeight();
        // Total content height is the view height plus the maximum scroll, and never less than the
        // track. For example, height 200 with max scroll 350.4 gives 200 + 351 = 551. The callback
        // feeds dragged positions back into the list's scroll.
        int contentHeight = Math.max(trackHeight, getHeight() + (int) Math.ceil(maxScrollAmount()));
        skyLumeScrollbar.configure(
                scrollBarX(),
                getY(),
                5,
                getHeight(),
                scrollAmount(),
                maxScrollAmount(),
                trackHeight,
                contentHeight,
                amount -> setScrollAmount(amount)
        );
    }

    void clearControllerFocus() {
        for (Entry entry : children()) {
            if (entry instanceof MoulOptionEntry optionEntry) {
                optionEntry.unfocus();
            }
        }
        setFocused(null);
    }

    /**
     * Card for one option. It holds an optional controller widget, which is null for labels, and a
     * link to its header, which is null for root options.
     */
    private final class MoulOptionEntry extends MoulEntry {
        private final Option<?> option;
        private final MoulGroupEntry groupEntry;
        private final AbstractWidget widget;
        private final LabelOption labelOption;

        private MoulOptionEntry(Option<?> option, MoulGroupEntry groupEntry, AbstractWidget widget) {
            this.option = option;
            this.groupEntry = groupEntry;
            this.widget = widget;
            this.labelOption = option instanceof LabelOption label ? label : null;
            // This is only the first height; refreshEntryHeights and onBecameViewable recompute it
            // when the width or theme changes.
            setHeight(cardHeight());
        }

        @Override
        public boolean isViewable() {
            // A card stays hidden while its header is collapsed, even when it matches the search.
            return super.isViewable() && (groupEntry == null || groupEntry.expanded);
        }

        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   boolean hovered, float partialTick) {
            if (!isViewable()) {
                return;
            }
            int entryX = getX();
            // Child cards are shifted right, and the indent holds tree lines: a vertical line at 5
            // px for the full card height and a horizontal line from it to the card at mid-height.
            int indent = groupEntry == null ? 0 : GROUP_CHILD_INDENT;
            int x = entryX + indent;
            int y = getY();
            int width = Math.max(40, getWidth() - indent);
            int cardHeight = cardHeight();
            if (groupEntry != null) {
                int guideX = entryX + 5;
                int centreY = y + cardHeight / 2;
                graphics.fill(guideX, y, guideX + 1, y + cardHeight, SkyLumeMoulStyle.TREE_LINE);
                graphics.fill(guideX, centreY, x, centreY + 1, SkyLumeMoulStyle.TREE_LINE);
            }
            if (labelOption != null) {
                extractLabelContent(graphics, x, y, width, cardHeight);
                if (isMouseOver(mouseX, mouseY)) {
                    reportHover(labelOption.label(), option.description());
                }
                return;
            }

            // The left third holds the name and control, and the rest holds the description. For
            // example, width 300 gives controlWidth max(54, 100 - 10) = 90 and a description start
            // 105 px in.
            int controlWidth = Math.max(54, width / 3 - 10);
            int controlX = x + 5;
            int descriptionX = x + width / 3 + 5;

            SkyLumeMoulStyle.darkRect(graphics, x, y, width, cardHeight - 2, true);
            graphics.centeredText(Minecraft.getInstance().font, truncate(option.name(), controlWidth - 4),
                    controlX + controlWidth / 2, y + 7, SkyLumeMoulStyle.TEXT);
            // The control is placed below the name on every frame, and the scissor box clips
            // anything it draws outside its 23 px slot.
            widget.setDimension(Dimension.ofInt(controlX, y + 16, controlWidth, CONTROL_HEIGHT));
            graphics.enableScissor(controlX, y + 16, controlX + controlWidth, y + 16 + CONTROL_HEIGHT);
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.disableScissor();

            // Newlines are flattened so the whole description wraps as one paragraph.
            String description = option.description().text().getString().replace('\n', ' ');
            int descriptionWidth = Math.max(30, x + width - descriptionX - 6);
            List<Component> lines = SkyLumeOptionListWidget.wrapDescription(description, descriptionWidth);
            for (int i = 0; i < lines.size(); i++) {
                graphics.text(Minecraft.getInstance().font, lines.get(i),
                        descriptionX, y + 7 + i * TEXT_LINE_STEP, SkyLumeMoulStyle.SECONDARY_TEXT, false);
            }
            if (isMouseOver(mouseX, mouseY)) {
                reportHover(option.name(), option.description());
            }
        }

        private void extractLabelContent(GuiGraphicsExtractor graphics, int x, int y, int width, int cardHeight) {
            SkyLumeMoulStyle.darkRect(graphics, x, y, width, cardHeight - 2, true);
            List<Component> lines = SkyLumeOptionListWidget.wrapDescription(
                    labelOption.label().getString().replace('\n', ' '), Math.max(30, width - 14));
            for (int i = 0; i < lines.size(); i++) {
                graphics.text(Minecraft.getInstance().font, lines.get(i), x + 7, y + 7 + i * TEXT_LINE_STEP,
                        SkyLumeMoulStyle.TEXT, false);
            }
        }

        void updateSearch(String query) {
            // Substring match on the name, the description, the label text, or the widget's own
            // matching (for example on its value). The query arrives already lower-cased from
            // updateSearchQuery.
            searchQueryMatches = query.isEmpty()
                    || option.name().getString().toLowerCase(Locale.ROOT).contains(query)
                    || option.description().text().getString().toLowerCase(Locale.ROOT).contains(query)
                    || (labelOption != null
                    && labelOption.label().getString().toLowerCase(Locale.ROOT).contains(query))
                    || (widget != null && widget.matchesSearch(query));
            refreshVisibilityState();
        }

        boolean matchesSearch() {
            return searchQueryMatches;
        }

        int searchScore(String query) {
            int best = ConfigSearchRanker.score(
                    query, option.name().getString(), ConfigSearchRanker.Field.OPTION);
            best = Math.max(best, ConfigSearchRanker.score(
                    query, option.description().text().getString(),
                    ConfigSearchRanker.Field.DESCRIPTION));
            if (labelOption != null) {
                best = Math.max(best, ConfigSearchRanker.score(
                        query, labelOption.label().getString(), ConfigSearchRanker.Field.OPTION));
            }
            // The widget's own match is only a fallback when no text field scored. It scores the
            // query against itself in the VALUE field.
            if (best == 0 && widget != null
                    && widget.matchesSearch(query.toLowerCase(Locale.ROOT))) {
                best = ConfigSearchRanker.score(query, query, ConfigSearchRanker.Field.VALUE);
            }
            return best;
        }

        protected void onBecameViewable() {
            // Height is recomputed on becoming visible again, which picks up width or theme
            // changes made while the card was hidden.
            setHeight(cardHeight());
        }

        void refreshVisibility() {
            refreshVisibilityState();
        }

        void unfocus() {
            if (widget != null) {
                widget.unfocus();
            }
        }

        boolean clickController(MouseButtonEvent event, boolean doubleClick) {
            // Counts only when the cursor is inside the widget and the widget consumes the click;
            // the widget then becomes this entry's focused child.
            if (widget == null || !widget.isMouseOver(event.x(), event.y())
                    || !widget.mouseClicked(event, doubleClick)) {
                return false;
            }
            setFocused(widget);
            return true;
        }

        boolean dragController(MouseButtonEvent event, double deltaX, double deltaY) {
            return widget != null && widget.mouseDragged(event, deltaX, deltaY);
        }

        boolean releaseController(MouseButtonEvent event) {
            return widget != null && widget.mouseReleased(event);
        }

        public boolean keyPressed(KeyEvent event) {
            return widget != null && widget.keyPressed(event);
        }

        public boolean charTyped(CharacterEvent event) {
            return widget != null && widget.charTyped(event);
        }

        public List<? extends GuiEventListener> children() {
            return widget == null ? List.of() : List.of(widget);
        }

        public List<? extends NarratableEntry> narratables() {
            return widget == null ? List.of() : List.of(widget);
        }

        /**
         * Mirrors the layout in extractContent with x taken as 0, so the height fits the wrapped
         * line count. For example, width 300 gives description width 300 - 105 - 6 = 189. Three
         * lines at normal size give max(52, 20 + 30) = 52, and five lines give 70.
         */
        private int cardHeight() {
            int indent = groupEntry == null ? 0 : GROUP_CHILD_INDENT;
            int width = Math.max(40, getRowWidth() - indent);
            if (labelOption != null) {
                int lineCount = Math.max(1, SkyLumeOptionListWidget.wrapDescription(
                        labelOption.label().getString().replace('\n', ' '),
                        Math.max(30, width - 20)).size());
                return Math.max(LABEL_HEIGHT,
                        cardVerticalPadding() + lineCount * TEXT_LINE_STEP);
            }
            int descriptionX = width / 3 + 5;
            int descriptionWidth = Math.max(30, width - descriptionX - 6);
            int lineCount = Math.max(1, SkyLumeOptionListWidget.wrapDescription(
                    option.description().text().getString().replace('\n', ' '),
                    descriptionWidth).size());
            return Math.max(baseCardHeight(),
                    cardVerticalPadding() + lineCount * TEXT_LINE_STEP);
        }

        private void refreshCardHeight() {
            setHeight(cardHeight());
        }
    }

    /**
     * Collapsible header for a non-root group. It tracks a displayed expanded state and a
     * persisted one, which differ while a search is active.
     */
    private final class MoulGroupEntry extends MoulEntry {
        private final OptionGroup group;
        private final HeaderToggleWidget toggle = new HeaderToggleWidget();
        private final List<MoulOptionEntry> childEntries = new ArrayList<>();
        private final String stateKey;
        private boolean persistedExpanded;
        private boolean expanded;

        private MoulGroupEntry(OptionGroup group) {
            this.group = group;
            // Persistence key built from the display strings of the category and group names.
            // Groups with equal names in one category share a key.
            this.stateKey = SkyLumeOptionListWidget.this.skyLumeCategory.name().getString()
                    + "/" + group.name().getString();
            // Groups start collapsed unless an earlier setExpanded stored true under this key.
            persistedExpanded = SkyLumeSettings.get().configAccordions
                    .getOrDefault(stateKey, false);
            expanded = persistedExpanded;
            setHeight(GROUP_HEIGHT);
        }

        void addChild(MoulOptionEntry entry) {
            childEntries.add(entry);
        }

        void setExpanded(boolean expanded) {
            // The stored value is written even when the displayed state already matches, because
            // during a search the displayed state follows matches rather than the stored value.
            if (persistedExpanded != expanded) {
                persistedExpanded = expanded;
                SkyLumeSettings.get().configAccordions.put(stateKey, expanded);
            }
            // Nothing more to do when the display does not change. Otherwise the children recheck
            // their visibility and the layout is re-applied.
            if (this.expanded == expanded) {
                return;
            }
            this.expanded = expanded;
            for (MoulOptionEntry child : childEntries) {
                child.refreshVisibility();
            }
            refreshEntryLayout();
        }

        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   boolean hovered, float partialTick) {
            if (!isViewable()) {
                return;
            }
            int x = getX();
            int y = getY();
            int width = getWidth();
            SkyLumeMoulStyle.darkRect(graphics, x, y, width, GROUP_HEIGHT - 2, true);
            toggle.setRectangle(width, GROUP_HEIGHT, x, y);
            toggle.extractRenderState(graphics, mouseX, mouseY, partialTick);
            if (isMouseOver(mouseX, mouseY)) {
                reportHover(group.name(), group.description());
            }
        }

        void updateSearch(String query) {
            // A header matches on its own name or through any matching child; the children were
            // updated just before by updateSearchQuery.
            boolean matches = query.isEmpty()
                    || group.name().getString().toLowerCase(Locale.ROOT).contains(query)
                    || childEntries.stream().anyMatch(MoulOptionEntry::matchesSearch);
            searchQueryMatches = matches;
            // While searching, a group opens exactly when it matches, without writing to settings.
            // Clearing the query restores the stored state.
            expanded = query.isEmpty() ? persistedExpanded : matches;
            refreshVisibilityState();
            for (MoulOptionEntry child : childEntries) {
                child.refreshVisibility();
            }
        }

        boolean matchesSearch() {
            return searchQueryMatches;
        }

        int searchScore(String query) {
            // Highest score over the group name and every child card.
            int best = ConfigSearchRanker.score(
                    query, group.name().getString(), ConfigSearchRanker.Field.GROUP);
            for (MoulOptionEntry child : childEntries) {
                best = Math.max(best, child.searchScore(query));
            }
            return best;
        }

        protected void onBecameViewable() {
            setHeight(GROUP_HEIGHT);
        }

        public List<? extends GuiEventListener> children() {
            return List.of(toggle);
        }

        public List<? extends NarratableEntry> narratables() {
            return List.of(toggle);
        }

        /**
         * Clickable header row. extractContent sizes it to the full row, so a click anywhere on
         * the header toggles the group.
         */
        private final class HeaderToggleWidget extends net.minecraft.client.gui.components.AbstractWidget {
            private HeaderToggleWidget() {
                super(0, 0, 1, 1, Component.empty());
            }

            protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                                    float partialTick) {
                String arrow = expanded ? "▼" : "▶";
                graphics.text(Minecraft.getInstance().font, Component.literal(arrow),
                        getX() + 6, getY() + 6, 0xFFFFFFFF, false);
                graphics.text(Minecraft.getInstance().font, truncate(group.name(), getWidth() - 24),
                        getX() + 18, getY() + 6, SkyLumeMoulStyle.SECONDARY_TEXT, false);
            }

            public void onClick(MouseButtonEvent event, boolean doubleClick) {
                setExpanded(!expanded);
            }

            protected void updateWidgetNarration(NarrationElementOutput output) {
                output.add(NarratedElementType.TITLE, group.name());
            }
        }
    }

    /**
     * Draws the boolean as a sliding switch instead of YACL's text button. It reads the pending
     * value, so the switch shows changes that have not been saved yet.
     */
    private final class MoulBooleanToggleWidget extends BooleanController.BooleanControllerElement {
        private MoulBooleanToggleWidget(BooleanController controller) {
            super(controller, SkyLumeOptionListWidget.this.skyLumeScreen, Dimension.ofInt(0, 0, 1, 1));
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            Dimension<Integer> dimension = getDimension();
            // The track is 6 px narrower than the control and clamped to 34..48 px. For example,
            // control width 90 gives min(48, 84) = 48, centred in a 14 px tall band.
            int trackWidth = Math.min(48, Math.max(34, dimension.width() - 6));
            int trackHeight = 14;
            int trackX = dimension.x() + (dimension.width() - trackWidth) / 2;
            int trackY = dimension.y() + (dimension.height() - trackHeight) / 2;
            boolean enabled = Boolean.TRUE.equals(control.option().pendingValue());
            boolean available = isAvailable();
            graphics.fill(trackX, trackY, trackX + trackWidth, trackY + trackHeight, SkyLumeMoulStyle.SWITCH_TRACK_EDGE);
            graphics.fill(trackX + 1, trackY + 1, trackX + trackWidth - 1, trackY + trackHeight - 1,
                    SkyLumeMoulStyle.SWITCH_TRACK);
            graphics.fill(trackX, trackY + trackHeight - 1, trackX + trackWidth, trackY + trackHeight,
                    SkyLumeMoulStyle.SWITCH_TRACK_DARK);
            int thumbWidth = 12;
            // The 12 px thumb sits at the right end when the value is true and at the left end
            // otherwise.
            int thumbX = enabled ? trackX + trackWidth - thumbWidth : trackX;
            int thumbColor = enabled ? SkyLumeMoulStyle.SWITCH_ON : SkyLumeMoulStyle.SWITCH_OFF;
            int thumbDark = enabled ? SkyLumeMoulStyle.SWITCH_ON_DARK : SkyLumeMoulStyle.SWITCH_OFF_DARK;
            // Unavailable options get a fixed grey thumb in place of the on and off colours.
            if (!available) {
                thumbColor = 0xFF68686C;
                thumbDark = 0xFF3A3A3E;
            }
            graphics.fill(thumbX, trackY, thumbX + thumbWidth, trackY + trackHeight, SkyLumeMoulStyle.SWITCH_TRACK_DARK);
            graphics.fill(thumbX + 1, trackY + 1, thumbX + thumbWidth - 1, trackY + trackHeight - 1,
                    thumbColor);
            graphics.fill(thumbX + 1, trackY + trackHeight - 4, thumbX + thumbWidth - 1,
                    trackY + trackHeight - 1, thumbDark);
        }
    }

    /**
     * Colour controller whose picker popup is placed across the tab area instead of next to the
     * small control.
     */
    private final class MoulColorControllerElement extends ColorController.ColorControllerElement {
        private final ColorController colorController;

        private MoulColorControllerElement(ColorController controller) {
            super(controller, SkyLumeOptionListWidget.this.skyLumeScreen, Dimension.ofInt(0, 0, 1, 1));
            this.colorController = controller;
        }

        public ColorPickerWidget createColorPicker() {
            Dimension<Integer> current = getDimension();
            int popupX = SkyLumeOptionListWidget.this.skyLumeScreen.tabArea.left() + 8;
            // The popup starts 8 px into the tab area at the control's y, spans the tab width
            // minus 24 px (at least 180) and is at least one control tall.
            int popupWidth = Math.max(180, SkyLumeOptionListWidget.this.skyLumeScreen.tabArea.width() - 24);
            Dimension<Integer> popupDimension = Dimension.ofInt(
                    popupX, current.y(), popupWidth, Math.max(CONTROL_HEIGHT, current.height()));
            return new ColorPickerWidget(colorController, SkyLumeOptionListWidget.this.skyLumeScreen,
                    popupDimension, this);
        }
    }

    /**
     * Common base that binds every entry to this list.
     */
    private abstract class MoulEntry extends Entry {
        private MoulEntry() {
            super(SkyLumeOptionListWidget.this);
        }
    }

    private void reportHover(Component name, OptionDescription description) {
        // Hover is reported only when a callback was supplied.
        if (skyLumeHoverEvent != null) {
            skyLumeHoverEvent.accept(DescriptionWithName.of(name, description));
        }
    }

    private void refreshEntryLayout() {
        // Re-applies the current scroll so it is clamped against the new content height and the
        // entries are positioned again.
        setScrollAmount(scrollAmount());
    }

    private void refreshEntryHeights() {
        // Only option cards change height; headers are always GROUP_HEIGHT.
        for (Entry entry : children()) {
            if (entry instanceof MoulOptionEntry optionEntry) {
                optionEntry.refreshCardHeight();
            }
        }
    }

    /**
     * Re-runs the sizing after the compact theme setting changes baseCardHeight and
     * cardVerticalPadding.
     */
    void refreshThemeLayout() {
        refreshEntryHeights();
        refreshEntryLayout();
    }

    private static int baseCardHeight() {
        return SkyLumeTheme.compactMenu() ? 45 : 52;
    }

    private static int cardVerticalPadding() {
        return SkyLumeTheme.compactMenu() ? 14 : 20;
    }

    /**
     * Greedy wrap: takes the longest prefix that fits, and when text remains it breaks at the last
     * space in that prefix. For example, if "alpha beta g" fits, the line is "alpha beta" and
     * "gamma" continues. A word with no earlier space is cut mid-word.
     */
    private static List<Component> wrapDescription(String text, int width) {
        List<Component> lines = new ArrayList<>();
        String remaining = text == null ? "" : text.strip();
        while (!remaining.isEmpty()) {
            String line = Minecraft.getInstance().font.plainSubstrByWidth(remaining, width);
            // Stops when not even one character fits the width.
            if (line.isEmpty()) {
                break;
            }
            int split = line.length();
            if (split < remaining.length()) {
                int whitespace = line.lastIndexOf(' ');
                if (whitespace > 0) {
                    split = whitespace;
                    line = line.substring(0, split);
                }
            }
            lines.add(Component.literal(line));
            // stripLeading drops the space left at the break point.
            String next = remaining.substring(Math.min(remaining.length(), split)).stripLeading();
            // Stops the loop if a pass removed nothing.
            if (next.length() >= remaining.length()) {
                break;
            }
            remaining = next;
        }
        return lines;
    }

    private static Component truncate(Component component, int width) {
        String text = component.getString();
        String visible = Minecraft.getInstance().font.plainSubstrByWidth(text, Math.max(1, width));
        // When the text is cut, it is cut again with room for "..." and the dots are appended;
        // width is kept at least 1.
        if (visible.length() < text.length()) {
            visible = Minecraft.getInstance().font.plainSubstrByWidth(text,
                    Math.max(1, width - Minecraft.getInstance().font.width("..."))) + "...";
        }
        return Component.literal(visible);
    }
}
