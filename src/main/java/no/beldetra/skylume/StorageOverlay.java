/*
 * Replaces a storage container screen with a scrollable grid of page cards, three per row, and a
 * redrawn player inventory, while keeping the real menu slots under the drawn ones so vanilla
 * clicks still land on them. register attaches one OverlayState to each matching screen through
 * Fabric screen events. Before each frame the state lays out the panel and moves the menu's slots
 * to where the overlay draws them; after the frame, extractOverlay draws cards, live chest
 * contents, inventory, scrollbar and tooltips. Mouse and key hooks ask the state whether it
 * consumed the input. Static retained fields carry the search text, the scroll offset and a page
 * to focus from one screen instance to the next, and removal puts every moved slot and widget
 * back.
 */
package no.beldetra.skylume;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import no.beldetra.skylume.mixin.AbstractContainerScreenAccessor;
import no.beldetra.skylume.mixin.SlotPositionAccessor;
import no.beldetra.skylume.qol.TooltipScrollInputPolicy;
import no.beldetra.skylume.storage.StorageSearchInputPolicy;

/**
 * Static entry points look the screen up in OVERLAYS and return a neutral answer (false, null, an
 * empty list or the untouched value) when the screen has no overlay.
 */
public final class StorageOverlay {
    /**
     * Cards per row, also used as the number of card rows the panel is sized for, which gives at
     * most 3 * 116 + 24 = 372 px of panel height.
     */
    private static final int COLUMNS = 3;
    /**
     * Menu index of the first chest slot drawn on a page card; menu slots 9 through 53 form the
     * card's 5 x 9 grid.
     */
    private static final int STORAGE_CONTENT_START = 9;
    private static final int STORAGE_SLOT_COUNT = 45;
    private static final int SLOT_SIZE = 18;
    private static final int PLAYER_PANEL_WIDTH = 176;
    private static final int PLAYER_PANEL_HEIGHT = 84;
    private static final int PLAYER_SLOT_TOP = 5;
    private static final int OVERVIEW_PADDING = 12;
    private static final int CONTROL_WIDTH = 92;
    /**
     * Keyed weakly by screen, so a discarded screen's state can be collected; the remove hook also
     * drops the entry explicitly.
     */
    private static final Map<Screen, OverlayState> OVERLAYS = new WeakHashMap<>();
    /**
     * These survive across screen instances, and each new OverlayState starts from them. Reopening
     * therefore keeps the search text and scroll offset, and retainedFocusKey names a card clicked
     * on the previous screen that the next one scrolls to once.
     */
    private static String retainedQuery = "";
    private static float retainedScrollRows = 0f;
    private static String retainedFocusKey = null;

    private StorageOverlay() {
    }

    public static void register() {
        // Only storage screens get an overlay. The four widgets are added after the state is
        // constructed, so captureBackingShortcuts in the constructor records only widgets the
        // screen already had, not the overlay's own.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!StorageIndex.isStorageScreen(screen)) return;
            ReiCompatibility.registerIfPresent();
            OverlayState state = new OverlayState(screen, width, height);
            OVERLAYS.put(screen, state);
            Screens.getWidgets(screen).add(state.searchBox);
            Screens.getWidgets(screen).add(state.editPagesButton);
            Screens.getWidgets(screen).add(state.previousButton);
            Screens.getWidgets(screen).add(state.nextButton);
            // Both before-frame hooks run ahead of vanilla drawing. Shortcuts are moved and slots
            // relocated before the screen draws and hit-tests them, and afterExtract then paints
            // the overlay on top.
            ScreenEvents.beforeExtract(screen).register((currentScreen, graphics, mouseX, mouseY, partialTick) ->
                    state.positionBackingShortcutsForStorageLayout());
            ScreenEvents.beforeExtract(screen).register((currentScreen, graphics, mouseX, mouseY, partialTick) ->
                    prepareContainerSlots(currentScreen));
            ScreenEvents.afterExtract(screen).register((currentScreen, graphics, mouseX, mouseY, partialTick) ->
                    extractOverlay(state, graphics, mouseX, mouseY, partialTick));
            // On removal every moved slot and widget gets its original position back, so nothing
            // stays parked off-screen or shifted once the overlay is gone.
            ScreenEvents.remove(screen).register(currentScreen -> {
                state.restoreRelocatedSlots();
                state.restoreBackingShortcuts();
                OVERLAYS.remove(currentScreen);
            });
            // Fabric's allow hooks cancel the vanilla handler when they return false, so each
            // lambda negates the state's "handled" result. Key presses use allowKeyPress directly
            // because it already returns whether to let the key through.
            ScreenMouseEvents.allowMouseScroll(screen).register((currentScreen, mouseX, mouseY, horizontalAmount, verticalAmount) ->
                    !state.handleScroll(mouseX, mouseY, verticalAmount));
            ScreenMouseEvents.allowMouseClick(screen).register((currentScreen, click) ->
                    !handleContainerClick(currentScreen, click));
            ScreenMouseEvents.allowMouseDrag(screen).register((currentScreen, click, horizontalAmount, verticalAmount) ->
                    !handleContainerDrag(currentScreen, click));
            ScreenMouseEvents.allowMouseRelease(screen).register((currentScreen, click) ->
                    !handleContainerRelease(currentScreen, click));
            ScreenKeyboardEvents.allowKeyPress(screen).register((currentScreen, key) ->
                    state.allowKeyPress(key));
        });
    }

    /**
     * Flips and saves the persisted enabled setting, leaves page editing and syncs visibility;
     * returns false without touching the setting when the screen has no overlay. Shortcuts are
     * restored when hiding because positionBackingShortcutsForStorageLayout stops moving them once
     * visible is false.
     */
    public static boolean toggle(Screen screen) {
        OverlayState state = OVERLAYS.get(screen);
        if (state == null) return false;
        SkyLumeSettings.get().storageOverlayEnabled = !SkyLumeSettings.get().storageOverlayEnabled;
        SkyLumeSettings.save();
        state.editingPages = false;
        state.visible = SkyLumeSettings.get().storageOverlayEnabled;
        state.updateWidgetVisibility();
        if (!state.visible) state.restoreBackingShortcuts();
        return true;
    }

    /**
     * Lets the quick-navigation code ask where its row should sit; with no overlay on the current
     * screen the vanilla y passes through unchanged.
     */
    public static int adjustSkyblockerQuickNavigationY(int vanillaY) {
        OverlayState state = OVERLAYS.get(Minecraft.getInstance().screen);
        return state == null ? vanillaY : state.quickNavigationY(vanillaY);
    }

    public static boolean isAvailableOn(Screen screen) {
        return OVERLAYS.containsKey(screen);
    }

    /**
     * True when no overlay exists, so other screens keep their default behaviour; otherwise the
     * policy decides from whether the overlay is showing and whether a page is open.
     */
    public static boolean allowsTooltipScrolling(Screen screen) {
        OverlayState state = OVERLAYS.get(screen);
        return state == null || TooltipScrollInputPolicy.allowForStorage(
                state.visible && SkyLumeSettings.get().storageOverlayEnabled,
                state.activePageKey != null);
    }

    public static boolean handleContainerClick(Screen screen, MouseButtonEvent click) {
        OverlayState state = OVERLAYS.get(screen);
        return state != null && state.handleClick(click);
    }

    public static boolean handleContainerDrag(Screen screen, MouseButtonEvent click) {
        OverlayState state = OVERLAYS.get(screen);
        return state != null && state.handleScrollbarDrag(click);
    }

    public static boolean handleContainerRelease(Screen screen, MouseButtonEvent click) {
        OverlayState state = OVERLAYS.get(screen);
        return state != null && state.handleScrollbarRelease(click);
    }

    public static boolean blocksReiMouseInput(MouseButtonEvent click) {
        return blocksReiMouseInput(click.x(), click.y());
    }

    public static boolean blocksReiMouseInput(double mouseX, double mouseY) {
        OverlayState state = OVERLAYS.get(Minecraft.getInstance().screen);
        return state != null && state.blocksReiMouseInput(mouseX, mouseY);
    }

    public static List<ReiArea> reiExclusionAreas(Screen screen) {
        OverlayState state = OVERLAYS.get(screen);
        return state == null ? List.of() : state.reiExclusionAreas();
    }

    /**
     * Returns a Boolean so that null can mean "no overlay here", as distinct from a false hover
     * test.
     */
    public static Boolean isHoveringStorageSlot(Screen screen, Slot slot, double mouseX, double mouseY) {
        OverlayState state = OVERLAYS.get(screen);
        return state == null ? null : state.isHoveringBackingSlot(slot, mouseX, mouseY);
    }

    public static Boolean isOutsideStorageLayout(Screen screen, double mouseX, double mouseY) {
        OverlayState state = OVERLAYS.get(screen);
        return state == null ? null : state.isOutsideInteractiveLayout(mouseX, mouseY);
    }

    public static void prepareContainerSlots(Screen screen) {
        OverlayState state = OVERLAYS.get(screen);
        if (state != null) state.prepareBackingSlots();
    }

    /**
     * Steps one visible page minus a row, so one row overlaps: with 3 visible rows that is 2 rows,
     * and never less than 1 when only one row fits.
     */
    public static boolean previousPage(Screen screen) {
        OverlayState state = OVERLAYS.get(screen);
        if (state == null || !state.visible) return false;
        state.scrollBy(-Math.max(1, state.visibleRows - 1));
        return true;
    }

    public static boolean nextPage(Screen screen) {
        OverlayState state = OVERLAYS.get(screen);
        if (state == null || !state.visible) return false;
        state.scrollBy(Math.max(1, state.visibleRows - 1));
        return true;
    }

    /**
     * Vanilla tooltips are hidden while the overlay shows because renderFullTooltip draws its own.
     */
    public static boolean suppressVanillaTooltip(Screen screen) {
        OverlayState state = OVERLAYS.get(screen);
        return state != null && state.visible && SkyLumeSettings.get().storageOverlayEnabled;
    }

    /**
     * Draws one frame of the overlay. The visibility check runs every frame, so a setting changed
     * elsewhere or a finished edit mode is picked up here, with widgets and shortcuts updated in
     * the same frame.
     */
    private static void extractOverlay(OverlayState state, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean expectedVisible = SkyLumeSettings.get().storageOverlayEnabled && !state.editingPages;
        if (state.visible != expectedVisible) {
            state.visible = expectedVisible;
            state.updateWidgetVisibility();
            if (!state.visible) state.restoreBackingShortcuts();
        }
        if (!state.visible) {
            // While pages are being edited the overlay is hidden, but the edit button is still
            // drawn because it is the way back to the overlay.
            if (state.editingPages && SkyLumeSettings.get().storageOverlayEnabled) {
                state.editPagesButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
                state.renderEditPagesTooltip(graphics, mouseX, mouseY);
            }
            return;
        }
        // Cleared each frame. Preview cards, the live page and the player inventory may each set
        // it, and the last hovered one drawn wins.
        state.hoveredStack = ItemStack.EMPTY;
        boolean hasPlayerInventory = state.backingMenu() != null;
        boolean hasLivePage = hasPlayerInventory && state.activePageKey != null;
        int rows = COLUMNS;
        // prepareBackingSlots and quickNavigationY repeat this arithmetic, so all three must
        // agree. On an 854 x 480 screen with a chest menu the width is 3 * 178 + 24 = 558 and the
        // height min(480 - 104, 372) = 372. The total is 372 + 81 = 453, left is (854 - 558) / 2 =
        // 148 and top is max(30, 13 - 12) = 30, so the grid runs from y 42 to 390 and the
        // inventory starts at 399.
        int panelWidth = COLUMNS * 178 + OVERVIEW_PADDING * 2;
        int panelHeight = Math.min(state.screenHeight - (hasPlayerInventory ? 104 : 16), rows * 116 + OVERVIEW_PADDING * 2);
        int totalHeight = panelHeight + (hasPlayerInventory ? 81 : 0);
        int left = Math.max(8, (state.screenWidth - panelWidth) / 2);
        int top = Math.max(30, (state.screenHeight - totalHeight) / 2 - 12);
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        // The inventory panel begins 3 px above the storage panel's bottom, so the two frames
        // overlap.
        int playerTop = bottom - 3;
        int gridTop = top + OVERVIEW_PADDING;
        int gridBottom = bottom - OVERVIEW_PADDING;
        // Previews react to the pointer only when it is inside the clipped grid, so a card
        // scrolled partly out of view can't show a hover for its hidden part.
        boolean pointerInsideStorageGrid = mouseX >= left + 8 && mouseX < right - 8
                && mouseY >= gridTop && mouseY < gridBottom;

        // configureScroll must run before focus restore and animation so clamping uses this
        // frame's page count. Hitboxes and slot relocation come after animateScroll so they match
        // the scroll offset actually drawn.
        state.positionControls(left, top, right, bottom, gridTop, gridBottom, playerTop);
        state.positionBackingShortcuts();
        // The page list is filtered by the query again on every frame. On a 360 px tall screen the
        // panel is min(256, 372) = 256 px and the grid 232 px, so only 232 / 116 = 2 card rows
        // fit.
        List<StorageIndex.StoragePage> pages = StorageIndex.overlayPagesMatching(state.query);
        // A short window fits fewer than three card rows; scrolling counts the rows that fit, so
        // the last row can still be reached.
        state.configureScroll(pages, Math.max(1, (gridBottom - gridTop) / 116));
        state.restoreFocusedPage(pages);
        state.animateScroll();
        state.updateRenderedCardHitboxes(pages);
        state.relocateBackingSlots(pages);
        renderVanillaFrame(graphics, left, top, right, bottom);
        // Cards are clipped to the grid between the 8 px side margins, so partly scrolled cards
        // are cut at the padding.
        graphics.enableScissor(left + 8, gridTop, right - 8, gridBottom);
        for (OverlayState.CardTarget target : state.renderedCards) {
            int x = target.x();
            int y = target.y();
            StorageIndex.StoragePage page = target.page();
            boolean active = page.key.equals(state.activePageKey);
            StoragePageRenderer.renderCard(
                    graphics, page, state.query, x, y, mouseX, mouseY, active,
                    StorageIndex.isIndexed(page), pointerInsideStorageGrid, !active || !hasLivePage);
            // Inactive cards are dimmed only while a page is open; the shade covers 176 x 106 px
            // of each card.
            if (hasLivePage && !active && SkyLumeSettings.get().dimInactiveStoragePages) {
                graphics.fill(x, y, x + 178 - 2, y + 116 - 10, 0x65000000);
            }
            if (pointerInsideStorageGrid) {
                ItemStack previewHover = StoragePageRenderer.hoveredStack(page, x, y, mouseX, mouseY);
                if (!previewHover.isEmpty()) state.hoveredStack = previewHover;
            }
            // Live slots are drawn over the active card's preview so the real menu contents show;
            // the relocated menu slots sit at these same coordinates.
            if (active && hasLivePage) state.renderLiveStorage(graphics, x, y, mouseX, mouseY, pointerInsideStorageGrid);
        }
        graphics.disableScissor();
        if (pages.isEmpty()) {
            graphics.centeredText(Minecraft.getInstance().font, Component.translatable("skylume.storage.overlay_no_matches"),
                    state.screenWidth / 2, top + 24, 0xFF404040);
        }
        // The scrollbar, inventory, controls, carried stack and tooltips are drawn after the
        // scissor is released so none of them is clipped, and tooltips come last so they cover
        // everything else.
        state.renderScrollBar(graphics);
        if (hasPlayerInventory) state.renderPlayerInventory(graphics, playerTop, mouseX, mouseY);
        state.searchBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
        state.editPagesButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (hasPlayerInventory) state.renderCarriedStack(graphics, mouseX, mouseY);
        state.renderFullTooltip(graphics, mouseX, mouseY);
        state.renderEditPagesTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Draws a vanilla-style raised panel: a 2 px black outline, a gray fill, white top and left
     * bevels, dark bottom and right bevels, and a one-pixel theme accent line under the top edge.
     */
    private static void renderVanillaFrame(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.storage();
        graphics.fill(left - 2, top - 2, right + 2, bottom + 2, 0xFF000000);
        graphics.fill(left, top, right, bottom, 0xFFC6C6C6);
        graphics.fill(left, top, right, top + 2, 0xFFFFFFFF);
        graphics.fill(left, top, left + 2, bottom, 0xFFFFFFFF);
        graphics.fill(left, bottom - 2, right, bottom, 0xFF555555);
        graphics.fill(right - 2, top, right, bottom, 0xFF555555);
        graphics.fill(left + 2, top + 2, right - 2, top + 3, palette.accent);
    }

    /**
     * Rectangle in screen coordinates, as handed out by reiExclusionAreas.
     */
    public record ReiArea(int x, int y, int width, int height) {
    }

    /**
     * Per-screen state. The layout fields are written by positionControls and read by every hit
     * test, so a test run before the first layout sees zeros.
     */
    private static final class OverlayState {
        private final Screen screen;
        private final int screenWidth;
        private final int screenHeight;
        /**
         * Key of the page this screen shows, or null on the overview; fixed at construction.
         */
        private final String activePageKey;
        private final EditBox searchBox;
        private final Button editPagesButton;
        private final Button previousButton;
        private final Button nextButton;
        private final List<ShortcutWidget> backingShortcuts = new ArrayList<>();
        /**
         * Original slot positions, recorded once per slot and keyed by identity, so restoring
         * doesn't depend on Slot equality.
         */
        private final Map<Slot, SlotPosition> originalSlotPositions = new IdentityHashMap<>();
        /**
         * visible tracks whether the overlay is showing; editingPages keeps it off while the plain
         * screen is used to edit pages.
         */
        private boolean visible;
        private boolean editingPages;
        private String query = retainedQuery;
        /**
         * scrollRows is the drawn, animated offset in card rows, and scrollTargetRows is the
         * offset it is heading toward. Both start at the retained value.
         */
        private float scrollRows = retainedScrollRows;
        private float scrollTargetRows = retainedScrollRows;
        /**
         * These stay zero until the first layout; ensureLayoutForExternalCompatibility relies on
         * that to detect a panel that hasn't been laid out.
         */
        private int panelLeft;
        private int panelTop;
        private int panelRight;
        private int panelBottom;
        private int inventoryLeft;
        private int inventoryTop;
        private int gridTop;
        private int gridBottom;
        private int visibleRows = 1;
        private int maxScrollRows;
        private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();
        /**
         * Cleared by the first restoreFocusedPage call, so focusing happens once per screen and
         * not on every frame.
         */
        private boolean initialFocusPending = true;
        private ItemStack hoveredStack = ItemStack.EMPTY;
        private final List<CardTarget> renderedCards = new ArrayList<>();

        private OverlayState(Screen screen, int screenWidth, int screenHeight) {
            this.screen = screen;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.activePageKey = StorageIndex.activePageKey(screen);
            this.visible = SkyLumeSettings.get().storageOverlayEnabled;
            captureBackingShortcuts();
            // The search box starts with the retained query. The responder keeps the static copy
            // in step and jumps back to the top on every edit, so the first matches aren't hidden
            // below an old scroll offset.
            this.searchBox = new EditBox(Minecraft.getInstance().font, 0, 0, CONTROL_WIDTH, 20,
                    Component.translatable("skylume.storage.search_hint"));
            this.searchBox.setHint(Component.translatable("skylume.storage.search_hint"));
            this.searchBox.setMaxLength(80);
            this.searchBox.setValue(query);
            this.searchBox.setResponder(value -> {
                query = value;
                retainedQuery = value;
                scrollRows = 0;
                scrollTargetRows = 0;
                retainedScrollRows = 0;
            });
            this.editPagesButton = Button.builder(Component.translatable("skylume.storage.edit_pages"),
                    button -> togglePageEditing())
                    .bounds(0, 0, CONTROL_WIDTH, 20).build();
            // The previous and next buttons are built, but updateWidgetVisibility keeps them
            // hidden.
            this.previousButton = Button.builder(Component.literal("<"), button -> scrollBy(-Math.max(1, visibleRows - 1)))
                    .tooltip(SkyLumeHelp.named("previous_page"))
                    .bounds(0, 0, 20, 20).build();
            this.nextButton = Button.builder(Component.literal(">"), button -> scrollBy(Math.max(1, visibleRows - 1)))
                    .tooltip(SkyLumeHelp.named("next_page"))
                    .bounds(0, 0, 20, 20).build();
            updateWidgetVisibility();
        }

        /**
         * Any chest-menu container screen counts as a backing menu, whether it is the overview or
         * a page.
         */
        private ChestMenu backingMenu() {
            if (screen instanceof AbstractContainerScreen<?> containerScreen
                    && containerScreen.getMenu() instanceof ChestMenu menu) return menu;
            return null;
        }

        /**
         * Only page screens have live chest contents to draw; on the overview this returns null.
         */
        private ChestMenu liveMenu() {
            return activePageKey == null ? null : backingMenu();
        }

        /**
         * Returns whether the key may reach the screen. In edit mode, Escape leaves edit mode
         * instead of closing the screen. Otherwise Escape clears a non-blank query and is
         * swallowed, and only an empty query lets it close the screen. For the inventory key, the
         * policy gets the overlay state and search focus to decide whether to swallow it.
         */
        private boolean allowKeyPress(KeyEvent key) {
            if (key.key() == GLFW.GLFW_KEY_ESCAPE) {
                if (editingPages) {
                    exitPageEditing();
                    return false;
                }
                return !clearSearchOnEscape();
            }
            boolean consumeInventoryKey = StorageSearchInputPolicy.consumeInventoryKey(
                    visible && SkyLumeSettings.get().storageOverlayEnabled,
                    searchBox.isFocused(),
                    Minecraft.getInstance().options.keyInventory.matches(key));
            return !consumeInventoryKey;
        }

        /**
         * Runs before each frame and on demand from external hooks. It repeats extractOverlay's
         * layout so slot positions are right before vanilla draws and hit-tests them. It doesn't
         * call animateScroll, so it uses the offset the last drawn frame ended with.
         */
        private void prepareBackingSlots() {
            if (!visible || !SkyLumeSettings.get().storageOverlayEnabled) return;
            boolean hasPlayerInventory = backingMenu() != null;
            int rows = COLUMNS;
            int panelWidth = COLUMNS * 178 + OVERVIEW_PADDING * 2;
            int panelHeight = Math.min(screenHeight - (hasPlayerInventory ? 104 : 16),
                    rows * 116 + OVERVIEW_PADDING * 2);
            int totalHeight = panelHeight + (hasPlayerInventory ? 81 : 0);
            int left = Math.max(8, (screenWidth - panelWidth) / 2);
            int top = Math.max(30, (screenHeight - totalHeight) / 2 - 12);
            int bottom = top + panelHeight;
            int playerTop = bottom - 3;
            int gridTop = top + OVERVIEW_PADDING;
            int gridBottom = bottom - OVERVIEW_PADDING;
            positionControls(left, top, left + panelWidth, bottom, gridTop, gridBottom, playerTop);
            List<StorageIndex.StoragePage> pages = StorageIndex.overlayPagesMatching(query);
            configureScroll(pages, Math.max(1, (gridBottom - gridTop) / 116));
            restoreFocusedPage(pages);
            updateRenderedCardHitboxes(pages);
            relocateBackingSlots(pages);
        }

        /**
         * Records the panel and grid bounds for the hit tests, and stacks the search box and edit
         * button to the left of the centered inventory panel. On an 854 px wide screen the
         * inventory starts at (854 - 176) / 2 = 339, so the controls sit at x 339 - 92 - 16 = 231;
         * on narrow screens they stop at x 8.
         */
        private void positionControls(int left, int top, int right, int bottom, int gridTop, int gridBottom, int playerTop) {
            panelLeft = left;
            panelTop = top;
            panelRight = right;
            panelBottom = bottom;
            this.gridTop = gridTop;
            this.gridBottom = gridBottom;
            int playerLeft = (screenWidth - PLAYER_PANEL_WIDTH) / 2;
            inventoryLeft = playerLeft;
            inventoryTop = playerTop;
            int controlsX = Math.max(8, playerLeft - CONTROL_WIDTH - 16);
            searchBox.setX(controlsX);
            searchBox.setY(playerTop + 3);
            editPagesButton.setX(controlsX);
            editPagesButton.setY(playerTop + 25);
            // The page buttons are parked at the origin and stay hidden.
            previousButton.setX(0);
            previousButton.setY(0);
            nextButton.setX(0);
            nextButton.setY(0);
        }

        /**
         * Snapshots each widget already on the screen with its original position; widgets in the
         * upper half of the screen are marked as top row.
         */
        private void captureBackingShortcuts() {
            for (GuiEventListener child : screen.children()) {
                if (!(child instanceof AbstractWidget widget)) continue;
                backingShortcuts.add(new ShortcutWidget(widget, widget.getX(), widget.getY(),
                        widget.getY() < screenHeight / 2));
            }
        }

        /**
         * Pushes top-row widgets 84 px up and the rest 84 px down to clear the taller overlay,
         * clamped 2 px inside the screen. A 20 px widget at y 400 on a 480 px screen asks for 484
         * and is clamped to 458. Quick-navigation buttons are skipped because quickNavigationY
         * places them.
         */
        private void positionBackingShortcuts() {
            for (ShortcutWidget shortcut : backingShortcuts) {
                if (isSkyblockerQuickNavigation(shortcut.widget)) continue;
                shortcut.widget.setX(shortcut.originalX);
                int requestedY = shortcut.originalY + (shortcut.topRow ? -84 : 84);
                int y = Math.max(2, Math.min(screenHeight - shortcut.widget.getHeight() - 2, requestedY));
                shortcut.widget.setY(y);
            }
        }

        /**
         * Called before every frame. Once the overlay is hidden, widgets stay at the positions
         * restoreBackingShortcuts gave them.
         */
        private void positionBackingShortcutsForStorageLayout() {
            if (!visible || backingShortcuts.isEmpty()) return;
            positionBackingShortcuts();
        }

        /**
         * Moves the upper quick-navigation row 28 px above the panel and the lower row just under
         * the inventory, each kept on screen. At 480 px height with a chest menu, top is 30, so
         * the upper row goes to max(2, 2) = 2 and the lower row to min(448, 30 + 453 - 4 = 479) =
         * 448.
         */
        private int quickNavigationY(int vanillaY) {
            if (!visible || !SkyLumeSettings.get().storageOverlayEnabled) return vanillaY;
            boolean hasPlayerInventory = backingMenu() != null;
            int rows = COLUMNS;
            int panelHeight = Math.min(screenHeight - (hasPlayerInventory ? 104 : 16),
                    rows * 116 + OVERVIEW_PADDING * 2);
            int totalHeight = panelHeight + (hasPlayerInventory ? 81 : 0);
            int top = Math.max(30, (screenHeight - totalHeight) / 2 - 12);
            return vanillaY < screenHeight / 2
                    ? Math.max(2, top - 28)
                    : Math.min(screenHeight - 32, top + totalHeight - 4);
        }

        private void restoreBackingShortcuts() {
            for (ShortcutWidget shortcut : backingShortcuts) {
                shortcut.widget.setX(shortcut.originalX);
                shortcut.widget.setY(shortcut.originalY);
            }
        }

        /**
         * Clamps both scroll values to the new range whenever the page count or visible rows
         * change. For example, 10 pages make (10 + 2) / 3 = 4 rows, so with 3 visible rows the
         * maximum offset is 1. No pages still count as one row, giving a maximum of 0.
         */
        private void configureScroll(List<StorageIndex.StoragePage> pages, int visibleRows) {
            this.visibleRows = visibleRows;
            int totalRows = Math.max(1, (pages.size() + COLUMNS - 1) / COLUMNS);
            maxScrollRows = Math.max(0, totalRows - visibleRows);
            scrollTargetRows = Math.max(0, Math.min(maxScrollRows, scrollTargetRows));
            scrollRows = Math.max(0, Math.min(maxScrollRows, scrollRows));
        }

        /**
         * Changes only the target, which animateScroll then approaches, and stores it for the next
         * screen.
         */
        private void scrollBy(float rows) {
            scrollTargetRows = Math.max(0, Math.min(maxScrollRows, scrollTargetRows + rows));
            retainedScrollRows = scrollTargetRows;
        }

        /**
         * Eases by 28 % of the remaining distance per frame and snaps once it is closer than 0.005
         * rows. Going from 0 to 1, the offset is 0.28 after one frame and about 0.48 after two.
         */
        private void animateScroll() {
            float difference = scrollTargetRows - scrollRows;
            if (Math.abs(difference) < 0.005f) {
                scrollRows = scrollTargetRows;
            } else {
                scrollRows += difference * 0.28f;
            }
        }

        /**
         * Keeps every card that has any part inside the grid, in page order; extractOverlay draws
         * from this list.
         */
        private void updateRenderedCardHitboxes(List<StorageIndex.StoragePage> pages) {
            renderedCards.clear();
            for (int index = 0; index < pages.size(); index++) {
                CardTarget target = cardAtIndex(pages, index);
                if (isVisibleCardArea(target)) renderedCards.add(target);
            }
        }

        private String scrollLabel() {
            int totalRows = maxScrollRows + visibleRows;
            return Math.round(scrollTargetRows) + 1 + "/" + totalRows;
        }

        /**
         * Setting the value fires the responder, which also clears the retained query and resets
         * the scroll.
         */
        private boolean clearSearchOnEscape() {
            if (query.isBlank()) return false;
            searchBox.setValue("");
            return true;
        }

        private void restoreFocusedPage(List<StorageIndex.StoragePage> pages) {
            if (!initialFocusPending) return;
            initialFocusPending = false;
            // The retained key is consumed here, so it applies only to the first screen after the
            // click.
            String focusKey = activePageKey != null ? activePageKey : retainedFocusKey;
            retainedFocusKey = null;
            // The opened page's card, or else the card last clicked, becomes the top row when it
            // lies outside the visible rows.
            for (int index = 0; index < pages.size(); index++) {
                int row = index / COLUMNS;
                if (!pages.get(index).key.equals(focusKey)
                        || (row >= scrollTargetRows && row < scrollTargetRows + visibleRows)) continue;
                // scrollRows is snapped to the target so the card appears in place without
                // animating. A focus card at index 10 is in row 3; with target 0 and 3 visible
                // rows it lies outside rows 0 to 2, so scrollBy(3) runs and is clamped to
                // maxScrollRows.
                scrollBy(row - scrollTargetRows);
                scrollRows = scrollTargetRows;
            }
        }

        /**
         * The search box shows only with the overlay. The edit button also shows during page
         * editing so it can switch back, and its label follows the mode. Hiding the overlay puts
         * relocated slots back so the vanilla layout works again.
         */
        private void updateWidgetVisibility() {
            searchBox.setVisible(visible);
            searchBox.active = visible;
            boolean editControlVisible = SkyLumeSettings.get().storageOverlayEnabled && (visible || editingPages);
            editPagesButton.visible = editControlVisible;
            editPagesButton.active = editControlVisible;
            editPagesButton.setMessage(Component.translatable(editingPages
                    ? "skylume.storage.back_to_overlay" : "skylume.storage.edit_pages"));
            previousButton.visible = false;
            nextButton.visible = false;
            if (!visible) restoreRelocatedSlots();
        }

        /**
         * Entering edit mode hides the overlay and returns slots and shortcuts to their vanilla
         * positions. The scroll offset is stored first for any later screen.
         */
        private void togglePageEditing() {
            if (editingPages) {
                exitPageEditing();
                return;
            }
            rememberScrollPosition();
            editingPages = true;
            visible = false;
            searchBox.setFocused(false);
            updateWidgetVisibility();
            restoreBackingShortcuts();
        }

        private void exitPageEditing() {
            editingPages = false;
            visible = SkyLumeSettings.get().storageOverlayEnabled;
            updateWidgetVisibility();
        }

        /**
         * Shown only while the pointer is over the visible edit button, with the text wrapped to
         * 220 px and drawn through renderUnscrollable.
         */
        private void renderEditPagesTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            if (!editPagesButton.visible || !inside(mouseX, mouseY,
                    editPagesButton.getX(), editPagesButton.getY(), editPagesButton.getWidth(), editPagesButton.getHeight())) return;
            Minecraft client = Minecraft.getInstance();
            Component text = Component.translatable(editingPages
                    ? "skylume.help.storage_back_to_overlay" : "skylume.help.storage_edit_pages");
            List<ClientTooltipComponent> components = new ArrayList<>();
            for (FormattedCharSequence line : client.font.split(text, 220)) {
                components.add(ClientTooltipComponent.create(line));
            }
            ScrollableTooltipState.renderUnscrollable(() -> graphics.tooltip(
                    client.font, components, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null));
        }

        private void renderScrollBar(GuiGraphicsExtractor graphics) {
            configureScrollbar();
            scrollbar.extractRenderState(graphics);
        }

        /**
         * Reads chest items straight from the menu, guarded by size for menus with fewer slots.
         * With a query, matches are highlighted and other items grayed out; empty slots draw
         * nothing because the card preview lies beneath. For example, slot 14 is column 5, row 1,
         * at card x + 98, y + 36.
         */
        private void renderLiveStorage(GuiGraphicsExtractor graphics, int cardX, int cardY, int mouseX, int mouseY, boolean allowHover) {
            ChestMenu menu = liveMenu();
            if (menu == null) return;
            for (int slot = 0; slot < STORAGE_SLOT_COUNT; slot++) {
                int x = cardX + 8 + (slot % 9) * SLOT_SIZE;
                int y = cardY + 18 + (slot / 9) * SLOT_SIZE;
                ItemStack stack = menu.getItems().size() > STORAGE_CONTENT_START + slot
                        ? menu.getItems().get(STORAGE_CONTENT_START + slot) : ItemStack.EMPTY;
                boolean matches = !stack.isEmpty() && StorageIndex.stackMatches(stack, query);
                if (!stack.isEmpty()) {
                    graphics.item(stack, x, y);
                    graphics.itemDecorations(Minecraft.getInstance().font, stack, x, y);
                    if (!query.isBlank() && matches) StoragePageRenderer.renderSearchHighlight(graphics, x, y);
                    else if (!query.isBlank()) graphics.fill(x, y, x + 16, y + 16, 0xA0606060);
                    if (allowHover && inside(mouseX, mouseY, x, y, 16, 16)) hoveredStack = stack;
                }
            }
        }

        /**
         * Draws the 36 player slots as three main rows plus a hotbar 4 px lower. The menu items
         * after the chest rows hold the player inventory, so with a 6-row chest it starts at index
         * 54. The gray fill over the frame's top edge blends this panel into the storage panel it
         * overlaps.
         */
        private void renderPlayerInventory(GuiGraphicsExtractor graphics, int top, int mouseX, int mouseY) {
            ChestMenu menu = backingMenu();
            if (menu == null) return;
            inventoryLeft = (screenWidth - PLAYER_PANEL_WIDTH) / 2;
            inventoryTop = top;
            renderVanillaFrame(graphics, inventoryLeft, top,
                    inventoryLeft + PLAYER_PANEL_WIDTH, top + PLAYER_PANEL_HEIGHT);
            graphics.fill(inventoryLeft - 2, top - 2,
                    inventoryLeft + PLAYER_PANEL_WIDTH + 2, top + 2, 0xFFC6C6C6);
            int playerStart = menu.getRowCount() * 9;
            for (int slot = 0; slot < 36; slot++) {
                int row = slot < 27 ? slot / 9 : 3;
                int column = slot % 9;
                int x = inventoryLeft + PLAYER_SLOT_TOP + column * SLOT_SIZE;
                int y = top + PLAYER_SLOT_TOP + row * SLOT_SIZE + (row == 3 ? 4 : 0);
                ItemStack stack = menu.getItems().size() > playerStart + slot
                        ? menu.getItems().get(playerStart + slot) : ItemStack.EMPTY;
                StoragePageRenderer.renderInventorySlot(graphics, x, y, 0xFF8B8B8B);
                if (!stack.isEmpty()) {
                    graphics.item(stack, x, y);
                    graphics.itemDecorations(Minecraft.getInstance().font, stack, x, y);
                    if (inside(mouseX, mouseY, x, y, 16, 16)) hoveredStack = stack;
                }
            }
        }

        /**
         * Moves the real menu slots to where the overlay draws them, so vanilla hover and clicks
         * hit the drawn items. Slot coordinates are relative to the container's leftPos and
         * topPos, hence the subtraction.
         */
        private void relocateBackingSlots(List<StorageIndex.StoragePage> pages) {
            ChestMenu menu = backingMenu();
            if (menu == null || !(screen instanceof AbstractContainerScreen<?> containerScreen)) return;
            AbstractContainerScreenAccessor origin = (AbstractContainerScreenAccessor) containerScreen;
            int screenLeft = origin.skylume$getLeftPos();
            int screenTop = origin.skylume$getTopPos();

            // Park every slot off-screen first; only the ones drawn by the overlay are brought back.
            for (Slot slot : menu.slots) {
                moveBackingSlot(slot, -10000, -10000);
            }
            for (Slot slot : menu.slots) {
                // Player slots are matched by inventory index: 0 to 8 go on the bottom row at 54 +
                // 4 px, and 9 to 35 fill rows 0 to 2, matching renderPlayerInventory's order.
                // Index 20, for example, lands on row 1, column 2.
                if (!(slot.container instanceof Inventory)) continue;
                int inventoryIndex = slot.getContainerSlot();
                if (inventoryIndex < 0 || inventoryIndex >= 36) continue;
                int x = inventoryLeft + PLAYER_SLOT_TOP + (inventoryIndex % 9) * SLOT_SIZE;
                int y = inventoryIndex < 9
                        ? inventoryTop + PLAYER_SLOT_TOP + 54 + 4
                        : inventoryTop + PLAYER_SLOT_TOP + (inventoryIndex / 9 - 1) * SLOT_SIZE;
                moveBackingSlot(slot, x - screenLeft, y - screenTop);
            }

            CardTarget activeCard = activeCard(pages);
            if (activeCard == null) return;
            int cardX = activeCard.x();
            int cardY = activeCard.y();
            // Only the active card's chest slots come back, and only when the whole 16 px slot
            // lies inside the grid; clipped slots stay parked so hidden items can't be clicked.
            for (int visibleSlot = 0; visibleSlot < STORAGE_SLOT_COUNT; visibleSlot++) {
                int x = cardX + 8 + (visibleSlot % 9) * SLOT_SIZE;
                int y = cardY + 18 + (visibleSlot / 9) * SLOT_SIZE;
                if (x < panelLeft + 8 || x + 16 > panelRight - 8
                        || y < gridTop || y + 16 > gridBottom) continue;
                moveBackingSlot(menu, STORAGE_CONTENT_START + visibleSlot, x - screenLeft, y - screenTop);
            }
        }

        private void moveBackingSlot(ChestMenu menu, int menuSlot, int x, int y) {
            if (!menu.isValidSlotIndex(menuSlot)) return;
            moveBackingSlot(menu.getSlot(menuSlot), x, y);
        }

        private void moveBackingSlot(Slot slot, int x, int y) {
            // putIfAbsent keeps the first recorded position, the vanilla one, even though slots
            // are moved again on every frame.
            originalSlotPositions.putIfAbsent(slot, new SlotPosition(slot.x, slot.y));
            SlotPositionAccessor position = (SlotPositionAccessor) slot;
            position.skylume$setX(x);
            position.skylume$setY(y);
        }

        /**
         * Gives a tri-state answer: null when the overlay is hidden or off, and false for slots
         * never moved. Otherwise it tests afresh against the same coordinates relocateBackingSlots
         * used, including the rule that a chest slot must lie wholly inside the grid.
         */
        private Boolean isHoveringBackingSlot(Slot slot, double mouseX, double mouseY) {
            if (!visible || !SkyLumeSettings.get().storageOverlayEnabled) return null;
            if (!originalSlotPositions.containsKey(slot)) return false;

            if (slot.container instanceof Inventory) {
                int inventoryIndex = slot.getContainerSlot();
                if (inventoryIndex < 0 || inventoryIndex >= 36) return false;
                int x = inventoryLeft + PLAYER_SLOT_TOP + (inventoryIndex % 9) * SLOT_SIZE;
                int y = inventoryIndex < 9
                        ? inventoryTop + PLAYER_SLOT_TOP + 54 + 4
                        : inventoryTop + PLAYER_SLOT_TOP + (inventoryIndex / 9 - 1) * SLOT_SIZE;
                return inside(mouseX, mouseY, x, y, 16, 16);
            }

            int visibleSlot = slot.index - STORAGE_CONTENT_START;
            if (visibleSlot < 0 || visibleSlot >= STORAGE_SLOT_COUNT || activePageKey == null) return false;
            CardTarget activeCard = activeCard(StorageIndex.overlayPagesMatching(query));
            if (activeCard == null) return false;
            int cardX = activeCard.x();
            int cardY = activeCard.y();
            int x = cardX + 8 + (visibleSlot % 9) * SLOT_SIZE;
            int y = cardY + 18 + (visibleSlot / 9) * SLOT_SIZE;
            boolean withinStorageViewport = x >= panelLeft + 8 && x + 16 <= panelRight - 8
                    && y >= gridTop && y + 16 <= gridBottom;
            return withinStorageViewport && inside(mouseX, mouseY, x, y, 16, 16);
        }

        /**
         * True only when the point misses the panel, the inventory, the controls and the
         * shortcuts; null when the overlay is hidden or off.
         */
        private Boolean isOutsideInteractiveLayout(double mouseX, double mouseY) {
            if (!visible || !SkyLumeSettings.get().storageOverlayEnabled) return null;
            return !isInsidePanel(mouseX, mouseY)
                    && !inside(mouseX, mouseY, inventoryLeft, inventoryTop,
                    PLAYER_PANEL_WIDTH, PLAYER_PANEL_HEIGHT)
                    && !isControl(mouseX, mouseY)
                    && !isBackingShortcut(mouseX, mouseY);
        }

        /**
         * Also lays out the panel if no frame has done so yet, so an early query doesn't test
         * against zero bounds.
         */
        private boolean blocksReiMouseInput(double mouseX, double mouseY) {
            if (!visible || !SkyLumeSettings.get().storageOverlayEnabled) return false;
            ensureLayoutForExternalCompatibility();
            return isInsidePanel(mouseX, mouseY)
                    || inside(mouseX, mouseY, inventoryLeft, inventoryTop,
                    PLAYER_PANEL_WIDTH, PLAYER_PANEL_HEIGHT)
                    || isControl(mouseX, mouseY)
                    || isBackingShortcut(mouseX, mouseY);
        }

        /**
         * Returns four rectangles: the panel and inventory padded by 3 px, and the search box and
         * edit button padded by 2 px. Returns nothing while the panel has no size.
         */
        private List<ReiArea> reiExclusionAreas() {
            if (!visible || !SkyLumeSettings.get().storageOverlayEnabled) return List.of();
            ensureLayoutForExternalCompatibility();
            if (panelRight <= panelLeft || panelBottom <= panelTop) return List.of();
            List<ReiArea> areas = new ArrayList<>();
            areas.add(new ReiArea(panelLeft - 3, panelTop - 3,
                    panelRight - panelLeft + 6, panelBottom - panelTop + 6));
            areas.add(new ReiArea(inventoryLeft - 3, inventoryTop - 3,
                    PLAYER_PANEL_WIDTH + 6, PLAYER_PANEL_HEIGHT + 6));
            areas.add(new ReiArea(searchBox.getX() - 2, searchBox.getY() - 2,
                    searchBox.getWidth() + 4, searchBox.getHeight() + 4));
            areas.add(new ReiArea(editPagesButton.getX() - 2, editPagesButton.getY() - 2,
                    editPagesButton.getWidth() + 4, editPagesButton.getHeight() + 4));
            return areas;
        }

        private void ensureLayoutForExternalCompatibility() {
            if (panelRight <= panelLeft || panelBottom <= panelTop) prepareBackingSlots();
        }

        /**
         * Clearing the map lets the next relocation record fresh originals.
         */
        private void restoreRelocatedSlots() {
            for (Map.Entry<Slot, SlotPosition> entry : originalSlotPositions.entrySet()) {
                SlotPositionAccessor position = (SlotPositionAccessor) entry.getKey();
                position.skylume$setX(entry.getValue().x());
                position.skylume$setY(entry.getValue().y());
            }
            originalSlotPositions.clear();
        }

        private void renderBackingShortcuts(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            for (ShortcutWidget shortcut : backingShortcuts) {
                shortcut.widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }

        /**
         * Draws the item held on the cursor centered on the pointer, above the rest of the
         * overlay.
         */
        private void renderCarriedStack(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            ChestMenu menu = backingMenu();
            if (menu == null || menu.getCarried().isEmpty()) return;
            graphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
            graphics.itemDecorations(Minecraft.getInstance().font, menu.getCarried(), mouseX - 8, mouseY - 8);
        }

        /**
         * Builds the item tooltip with lines wrapped to 200 px, and inserts any tooltip image
         * after the first line, or first when there are no lines. If building or drawing throws a
         * RuntimeException, only the item name is shown.
         */
        private void renderFullTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            if (hoveredStack.isEmpty()) return;
            Minecraft client = Minecraft.getInstance();
            try {
                List<ClientTooltipComponent> components = new ArrayList<>();
                for (Component line : Screen.getTooltipFromItem(client, hoveredStack)) {
                    for (FormattedCharSequence splitLine : client.font.split(line, 200)) {
                        components.add(ClientTooltipComponent.create(splitLine));
                    }
                }
                hoveredStack.getTooltipImage().ifPresent(image ->
                        components.add(Math.min(1, components.size()), ClientTooltipComponent.create(image)));
                graphics.tooltip(client.font, components, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
            } catch (RuntimeException exception) {
                graphics.setComponentTooltipForNextFrame(client.font, List.of(hoveredStack.getHoverName()), mouseX, mouseY);
            }
        }

        /**
         * Only wheel input over the storage panel scrolls. One notch moves 0.85 rows, upward for
         * positive amounts, and returning true cancels vanilla scrolling.
         */
        private boolean handleScroll(double mouseX, double mouseY, double verticalAmount) {
            if (!visible || !isInsidePanel(mouseX, mouseY) || verticalAmount == 0) return false;
            scrollBy((float) (-verticalAmount * 0.85));
            return true;
        }

        /**
         * Returns true when the overlay consumes the click. The scrollbar and quick navigation are
         * checked first. Clicks on shortcuts, controls and player slots are passed on to vanilla
         * so the widgets and relocated slots work. A click that misses every card is swallowed
         * inside the panel or inventory frame, so it doesn't fall through to the screen
         * underneath.
         */
        private boolean handleClick(MouseButtonEvent click) {
            if (!visible) return false;
            configureScrollbar();
            if (scrollbar.mouseClicked(click)) return true;
            if (activateSkyblockerQuickNavigation(click)) return true;
            if (isBackingShortcut(click.x(), click.y())) return false;
            if (isControl(click.x(), click.y())) return false;
            int inventorySlot = playerSlotAt(click.x(), click.y());
            if (inventorySlot >= 0) return false;
            CardTarget target = cardAt(click.x(), click.y());
            if (target == null) return isInsidePanel(click.x(), click.y())
                    || inside(click.x(), click.y(), inventoryLeft, inventoryTop,
                    PLAYER_PANEL_WIDTH, PLAYER_PANEL_HEIGHT);
            // On the active card, a real slot falls through to vanilla, the gaps inside the slot
            // grid are swallowed, and a left click elsewhere on the card goes back to the
            // overview. While a page is open, any other card also returns to the overview; from
            // the overview, a left click opens the card's page. Other buttons on cards are
            // consumed with no action.
            if (target.page().key.equals(activePageKey)) {
                int storageSlot = storageSlotAt(target, click.x(), click.y());
                if (storageSlot >= 0) return false;
                if (isStorageGridArea(target, click.x(), click.y())) return true;
                if (click.button() == 0) returnToStorageOverview();
            } else if (activePageKey != null && click.button() == 0) {
                returnToStorageOverview();
            } else if (click.button() == 0) {
                openPage(target.page());
            }
            return true;
        }

        /**
         * Drags are taken only while the scrollbar holds a drag, so item dragging between slots
         * still reaches vanilla.
         */
        private boolean handleScrollbarDrag(MouseButtonEvent click) {
            if (!visible || !scrollbar.dragging()) return false;
            configureScrollbar();
            return scrollbar.mouseDragged(click);
        }

        /**
         * Release is forwarded regardless of visibility, so a scrollbar drag always ends.
         */
        private boolean handleScrollbarRelease(MouseButtonEvent click) {
            return scrollbar.mouseReleased(click);
        }

        /**
         * Re-configured before each use because the grid bounds and scroll range change with
         * layout and filtering. The callback sets current and target together, so dragging moves
         * the cards without easing, and it stores the value for the next screen.
         */
        private void configureScrollbar() {
            scrollbar.configure(panelRight - 8, gridTop, 6,
                    Math.max(1, gridBottom - gridTop),
                    scrollRows, maxScrollRows, Math.max(1, visibleRows),
                    Math.max(1, visibleRows + maxScrollRows), value -> {
                        float next = (float) Math.max(0, Math.min(maxScrollRows, value));
                        scrollRows = next;
                        scrollTargetRows = next;
                        retainedScrollRows = next;
                    });
        }

        /**
         * Opens a page by one of three routes. A page whose command is "backpack 18" always uses
         * the command. On the overview menu, the page's overview slot is clicked as a left pickup
         * when it holds an item, and nothing is sent otherwise. Elsewhere the page's command is
         * sent. retainedFocusKey is set first so the screen that opens scrolls to this card.
         */
        private void openPage(StorageIndex.StoragePage page) {
            Minecraft client = Minecraft.getInstance();
            rememberScrollPosition();
            retainedFocusKey = page.key;
            String command = StorageIndex.navigationCommandForPage(page);
            if ("backpack 18".equals(command) && client.getConnection() != null) {
                client.getConnection().sendCommand(command);
                return;
            }
            if (StorageIndex.isStorageMenu(screen)
                    && screen instanceof AbstractContainerScreen<?> containerScreen
                    && containerScreen.getMenu() instanceof ChestMenu menu) {
                int slot = StorageIndex.overviewSlotForPage(page);
                if (slot >= 0 && menu.isValidSlotIndex(slot) && menu.getItems().size() > slot
                        && !menu.getItems().get(slot).isEmpty() && client.player != null && client.gameMode != null) {
                    client.gameMode.handleContainerInput(menu.containerId, slot, 0, ContainerInput.PICKUP, client.player);
                }
                return;
            }
            if (command != null && client.getConnection() != null) {
                client.getConnection().sendCommand(command);
            }
        }

        /**
         * Sends the storage command to go back. Focus is cleared so the overview keeps the saved
         * scroll offset rather than jumping to a card.
         */
        private void returnToStorageOverview() {
            if (activePageKey == null) return;
            rememberScrollPosition();
            retainedFocusKey = null;
            Minecraft client = Minecraft.getInstance();
            if (client.getConnection() != null) client.getConnection().sendCommand("storage");
        }

        private void rememberScrollPosition() {
            retainedScrollRows = Math.max(0, Math.min(maxScrollRows, scrollTargetRows));
        }

        /**
         * Hit-tests all filtered pages rather than renderedCards, recomputing positions from the
         * current scroll offset.
         */
        private CardTarget cardAt(double mouseX, double mouseY) {
            List<StorageIndex.StoragePage> pages = StorageIndex.overlayPagesMatching(query);
            for (int index = 0; index < pages.size(); index++) {
                CardTarget target = cardAtIndex(pages, index);
                if (isVisibleCardArea(target) && isInsideVisibleCard(target, mouseX, mouseY)) return target;
            }
            return null;
        }

        /**
         * Index 4, for example, is column 1, row 1, so x = panelLeft + 12 + 178 and y = gridTop +
         * 116 minus the rounded scroll; at scrollRows 0.5 that is gridTop + 58.
         */
        private CardTarget cardAtIndex(List<StorageIndex.StoragePage> pages, int index) {
            int x = panelLeft + OVERVIEW_PADDING + (index % COLUMNS) * 178;
            int y = gridTop + (index / COLUMNS) * 116 - Math.round(scrollRows * 116f);
            return new CardTarget(pages.get(index), x, y);
        }

        private CardTarget activeCard(List<StorageIndex.StoragePage> pages) {
            if (activePageKey == null) return null;
            for (int index = 0; index < pages.size(); index++) {
                CardTarget target = cardAtIndex(pages, index);
                if (target.page().key.equals(activePageKey) && isVisibleCardArea(target)) return target;
            }
            return null;
        }

        /**
         * Partly visible cards count; a card is out only when it lies wholly above or below the
         * grid.
         */
        private boolean isVisibleCardArea(CardTarget target) {
            return target.y() + 116 > gridTop && target.y() < gridBottom;
        }

        /**
         * Clips the card's hit area to the grid, so the hidden part of a partly scrolled card
         * can't be clicked.
         */
        private boolean isInsideVisibleCard(CardTarget target, double mouseX, double mouseY) {
            int visibleTop = Math.max(target.y(), gridTop);
            int visibleBottom = Math.min(target.y() + 116, gridBottom);
            return visibleBottom > visibleTop
                    && inside(mouseX, mouseY, target.x(), visibleTop, 178, visibleBottom - visibleTop);
        }

        /**
         * Division truncates toward zero, so a point up to one slot left of or above the grid
         * gives column or row 0; the final 16 px test rejects it, along with the 2 px gaps between
         * slots. A point 40 px right of and 20 px below the first slot gives column 2, row 1, slot
         * 11.
         */
        private int storageSlotAt(CardTarget target, double mouseX, double mouseY) {
            int firstX = target.x() + 8;
            int firstY = target.y() + 18;
            int column = (int) ((mouseX - firstX) / SLOT_SIZE);
            int row = (int) ((mouseY - firstY) / SLOT_SIZE);
            if (column < 0 || column >= 9 || row < 0 || row >= 5) return -1;
            int x = firstX + column * SLOT_SIZE;
            int y = firstY + row * SLOT_SIZE;
            return inside(mouseX, mouseY, x, y, 16, 16) ? row * 9 + column : -1;
        }

        /**
         * The 9 x 5 grid at 18 px pitch spans 162 x 90 px.
         */
        private boolean isStorageGridArea(CardTarget target, double mouseX, double mouseY) {
            return inside(mouseX, mouseY, target.x() + 8, target.y() + 18, 162, 90);
        }

        /**
         * Returns a draw index from 0 to 35 (hotbar 27 to 35), not an inventory index; handleClick
         * only compares it with zero.
         */
        private int playerSlotAt(double mouseX, double mouseY) {
            ChestMenu menu = backingMenu();
            if (menu == null || !inside(mouseX, mouseY,
                    inventoryLeft, inventoryTop, PLAYER_PANEL_WIDTH, PLAYER_PANEL_HEIGHT)) return -1;
            for (int slot = 0; slot < 36; slot++) {
                int row = slot < 27 ? slot / 9 : 3;
                int x = inventoryLeft + PLAYER_SLOT_TOP + (slot % 9) * SLOT_SIZE;
                int y = inventoryTop + PLAYER_SLOT_TOP + row * SLOT_SIZE + (row == 3 ? 4 : 0);
                if (inside(mouseX, mouseY, x, y, 16, 16)) return slot;
            }
            return -1;
        }

        /**
         * Edges are inclusive here, unlike inside(), so the one-pixel border lines count as part
         * of the panel.
         */
        private boolean isInsidePanel(double mouseX, double mouseY) {
            return mouseX >= panelLeft && mouseX <= panelRight
                    && mouseY >= panelTop && mouseY <= panelBottom;
        }

        private boolean isControl(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, searchBox.getX(), searchBox.getY(), searchBox.getWidth(), searchBox.getHeight())
                    || inside(mouseX, mouseY, editPagesButton.getX(), editPagesButton.getY(),
                    editPagesButton.getWidth(), editPagesButton.getHeight())
                    || inside(mouseX, mouseY, previousButton.getX(), previousButton.getY(),
                    previousButton.getWidth(), previousButton.getHeight())
                    || inside(mouseX, mouseY, nextButton.getX(), nextButton.getY(),
                    nextButton.getWidth(), nextButton.getHeight());
        }

        /**
         * Counts both quick-navigation widgets that are found and the fixed grid where their rows
         * are expected.
         */
        private boolean isBackingShortcut(double mouseX, double mouseY) {
            return skyblockerQuickNavigationAt(mouseX, mouseY) != null
                    || isSkyblockerQuickNavigationShortcut(mouseX, mouseY);
        }

        /**
         * Calls the widget's public onClick(MouseButtonEvent, boolean) reflectively; if that
         * method can't be found or invoked, mouseClicked is used instead. Either way the click is
         * consumed.
         */
        private boolean activateSkyblockerQuickNavigation(MouseButtonEvent click) {
            AbstractWidget quickNavigation = skyblockerQuickNavigationAt(click.x(), click.y());
            if (quickNavigation == null) return false;
            try {
                quickNavigation.getClass().getMethod("onClick", MouseButtonEvent.class, boolean.class)
                        .invoke(quickNavigation, click, false);
                return true;
            } catch (ReflectiveOperationException ignored) {
                quickNavigation.mouseClicked(click, false);
                return true;
            }
        }

        /**
         * Looks in the screen's children first, then in the captured shortcuts, then in every
         * List-typed field declared on the screen's class or its superclasses, read reflectively.
         * Fields that can't be read or don't hold an Iterable are skipped.
         */
        private AbstractWidget skyblockerQuickNavigationAt(double mouseX, double mouseY) {
            AbstractWidget fromChildren = findSkyblockerQuickNavigation(screen.children(), mouseX, mouseY);
            if (fromChildren != null) return fromChildren;
            for (ShortcutWidget shortcut : backingShortcuts) {
                if (isSkyblockerQuickNavigation(shortcut.widget)
                        && shortcut.widget.isMouseOver(mouseX, mouseY)) return shortcut.widget;
            }
            for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!List.class.isAssignableFrom(field.getType())) continue;
                    try {
                        field.setAccessible(true);
                        Object buttons = field.get(screen);
                        if (!(buttons instanceof Iterable<?> iterable)) continue;
                        AbstractWidget quickNavigation = findSkyblockerQuickNavigation(iterable, mouseX, mouseY);
                        if (quickNavigation != null) return quickNavigation;
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                    }
                }
            }
            return null;
        }

        private AbstractWidget findSkyblockerQuickNavigation(Iterable<?> widgets, double mouseX, double mouseY) {
            for (Object candidate : widgets) {
                if (candidate instanceof AbstractWidget widget
                        && isSkyblockerQuickNavigation(widget)
                        && widget.isMouseOver(mouseX, mouseY)) return widget;
            }
            return null;
        }

        /**
         * Matches by fully qualified class name, so no compile-time dependency on that class is
         * needed; subclasses don't match.
         */
        private boolean isSkyblockerQuickNavigation(AbstractWidget widget) {
            return "de.hysky.skyblocker.skyblock.quicknav.QuickNavButton".equals(widget.getClass().getName());
        }

        /**
         * Tests 14 cells, 7 per row, at a 25 px pitch starting 88 px left of center, each 26 x 32
         * px. The two rows sit where quickNavigationY places an upper (0) and a lower
         * (screenHeight) vanilla y.
         */
        private boolean isSkyblockerQuickNavigationShortcut(double mouseX, double mouseY) {
            int firstX = screenWidth / 2 - 88;
            int topY = quickNavigationY(0);
            int bottomY = quickNavigationY(screenHeight);
            for (int index = 0; index < 14; index++) {
                int x = firstX + (index % 7) * 25;
                int y = index < 7 ? topY : bottomY;
                if (inside(mouseX, mouseY, x, y, 26, 32)) return true;
            }
            return false;
        }

        /**
         * A half-open test: the left and top edges are inside, the right and bottom edges are not.
         */
        private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        private record CardTarget(StorageIndex.StoragePage page, int x, int y) {
        }

        private record SlotPosition(int x, int y) {
        }

        /**
         * originalX and originalY are restored when the overlay hides; topRow chooses the
         * direction in which positionBackingShortcuts moves the widget.
         */
        private record ShortcutWidget(AbstractWidget widget, int originalX, int originalY, boolean topRow) {
        }
    }
}
