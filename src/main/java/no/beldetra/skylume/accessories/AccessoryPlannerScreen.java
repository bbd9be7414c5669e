/*
 * Shows the accessory planner as a paged 10-by-6 item grid with a search box and filter buttons,
 * and switches to a detail view for one chosen recommendation. The search box and the tab, sort,
 * highest and recomb buttons write their value into the shared SkyLumeSettings instance and then
 * call AccessoryPlannerClientService.rebuild. Grid drawing and grid clicks read
 * AccessoryPlannerClientService.result afresh each time, so they always use the latest list. The
 * detail field decides which view is drawn and which click targets apply; while it is set, the
 * search box is hidden and scrolling goes to the superclass. Closing stores the query, saves
 * settings and returns to the parent screen.
 */
package no.beldetra.skylume.accessories;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import no.beldetra.skylume.SkyLumeButton;
import no.beldetra.skylume.SkyLumeScreen;
import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.TooltipScrollOwnerScreen;

import org.lwjgl.glfw.GLFW;

public final class AccessoryPlannerScreen extends SkyLumeScreen implements TooltipScrollOwnerScreen {
    /**
     * The grid is COLS by ROWS cells of 22 pixels, so one page holds 60 recommendations in a 220
     * by 132 pixel area; click hit-testing and rendering must both use these values.
     */
    private static final int COLS = 10;
    private static final int ROWS = 6;
    private final Screen parent;
    private EditBox search;
    private int page;
    /**
     * Null while the grid overview is shown; when set, the detail view is drawn and grid clicks
     * are ignored.
     */
    private AccessoryRecommendation detail;

    public AccessoryPlannerScreen(Screen parent) {
        super(Component.translatable("skylume.accessories.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        Layout layout = layout();
        SkyLumeSettings settings = SkyLumeSettings.get();
        // The search box is created anew on every init, including each rebuildWidgets call, so its
        // text is restored from the stored query rather than kept in the widget.
        search = addRenderableWidget(new EditBox(this.font, layout.left + 14, layout.top + 46, 220, 20,
                Component.translatable("skylume.accessories.search")));
        search.setHint(Component.translatable("skylume.accessories.search"));
        search.setMaxLength(64);
        search.setValue(settings.accessoryPlannerQuery);
        // Any text change stores the query, jumps back to the first page so the page index cannot
        // point past a shorter filtered list, and asks the service to rebuild.
        search.setResponder(value -> {
            settings.accessoryPlannerQuery = value;
            page = 0;
            AccessoryPlannerClientService.rebuild();
        });
        // Each toggle button calls rebuildWidgets after changing the setting, because button
        // labels are fixed when the button is built and would otherwise show the old value.
        addButton(layout.left + 242, layout.top + 46, 112, tabMessage(), () -> {
            cycleTab();
            rebuildWidgets();
        });
        addButton(layout.left + 360, layout.top + 46, 132, sortMessage(), () -> {
            cycleSort();
            rebuildWidgets();
        });
        addButton(layout.left + 498, layout.top + 46, 68, highestMessage(), () -> {
            settings.accessoryPlannerHighestTierOnly = !settings.accessoryPlannerHighestTierOnly;
            AccessoryPlannerClientService.rebuild();
            rebuildWidgets();
        });
        // The last button stretches to 14 pixels short of the right edge but never narrower than
        // 54; with a 760-wide layout it is 760 - 14 - 572 = 174 pixels wide.
        addButton(layout.left + 572, layout.top + 46, Math.max(54, layout.right - 14 - (layout.left + 572)),
                recombMessage(), () -> {
                    settings.accessoryPlannerIncludeRecombobulation = !settings.accessoryPlannerIncludeRecombobulation;
                    AccessoryPlannerClientService.rebuild();
                    rebuildWidgets();
                });
        addButton(layout.left + 14, layout.bottom - 32, 90,
                Component.translatable("skylume.accessories.refresh"),
                AccessoryPlannerClientService::refresh);
        addButton(layout.right - 104, layout.bottom - 32, 90,
                Component.translatable("gui.done"), this::onClose);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets get the click first, so the toolbar buttons take priority over the grid and
        // detail hit areas below.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        Layout layout = layout();
        // The detail view's hit areas mirror the controls drawn in renderDetail at layout.bottom -
        // 88; the two must be moved together.
        if (detail != null) {
            int y = layout.bottom - 88;
            // Back is checked before the button test, so any mouse button returns to the grid.
            if (inside(event.x(), event.y(), layout.left + 20, y, 110, 20)) {
                detail = null;
                search.setVisible(true);
                return true;
            }
            // Other buttons are swallowed here so a right or middle click in the detail view never
            // falls through to the grid.
            if (event.button() != 0) {
                return true;
            }
            if (inside(event.x(), event.y(), layout.left + 140, y, 120, 20)) {
                sendCommand("ah " + detail.target().name());
            } else if (inside(event.x(), event.y(), layout.left + 270, y, 120, 20)) {
                sendCommand("bz " + detail.target().name());
            } else if (inside(event.x(), event.y(), layout.left + 400, y, 120, 20)) {
                sendCommand("viewrecipe " + detail.target().id());
            } else if (inside(event.x(), event.y(), layout.left + 530, y, 120, 20)) {
                AccessoryPlannerUi.showSource(this, detail.target());
            } else if (inside(event.x(), event.y(), layout.left + 140, y + 26, 250, 20)) {
                AccessoryPlannerClientService.toggleFavorite(detail.target().id());
            }
            // Any click in the detail view is consumed, even on empty space.
            return true;
        }
        int gridLeft = layout.left + 14;
        int gridTop = layout.top + 105;
        // Clicks outside the grid area are left unhandled so the superclass behaviour or parent
        // logic can use them.
        if (!inside(event.x(), event.y(), gridLeft, gridTop, 220, 132)) {
            return false;
        }
        // Integer division maps pixel offsets to cells; for example x = gridLeft + 70 gives column
        // 3.
        int col = (int) (event.x() - gridLeft) / 22;
        int row = (int) (event.y() - gridTop) / 22;
        if (col < 0 || col >= COLS || row < 0 || row >= ROWS) {
            return false;
        }
        // The index counts across earlier pages first; page 1, row 2, column 3 gives 60 + 20 + 3 =
        // 83, which is rejected when the list is shorter.
        int index = page * COLS * ROWS + row * COLS + col;
        List<AccessoryRecommendation> rows = AccessoryPlannerClientService.result().recommendations();
        if (index < 0 || index >= rows.size()) {
            return false;
        }
        AccessoryRecommendation selected = rows.get(index);
        // Right click toggles the favorite, shift plus left click sends a market command directly,
        // and a plain left click opens the detail view.
        if (event.button() == 1) {
            AccessoryPlannerClientService.toggleFavorite(selected.target().id());
        } else if (event.button() == 0 && shiftDown()) {
            openSource(selected);
        } else if (event.button() == 0) {
            detail = selected;
            search.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        Layout layout = layout();
        // Scrolling anywhere inside the panel pages the grid, but only in the overview and only
        // for a non-zero vertical amount.
        if (detail == null && inside(x, y, layout.left, layout.top, layout.width, layout.height)
                && scrollY != 0) {
            int pages = pages();
            // Scrolling down (negative scrollY) goes to the next page, and the result is clamped
            // to 0..pages-1; with 125 rows there are 3 pages, so page stays between 0 and 2.
            page = Math.max(0, Math.min(pages - 1, page + (scrollY < 0 ? 1 : -1)));
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Layout layout = layout();
        // The dimmed backdrop and frame are filled before super.extractRenderState draws the
        // widgets, so the buttons appear on top of them.
        graphics.fill(0, 0, width, height, 0xB0000000);
        AccessoryPlannerUi.darkFrame(graphics, layout.left, layout.top, layout.right, layout.bottom);
        graphics.fill(layout.left + 2, layout.top + 2, layout.right - 2, layout.top + 34, 0xFF24242A);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, layout.top + 12, 0xFF39D9FF);
        if (detail != null) {
            renderDetail(graphics, layout, mouseX, mouseY);
        } else {
            renderOverview(graphics, layout, mouseX, mouseY);
        }
    }

    private void renderOverview(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        AccessoryPlannerResult result = AccessoryPlannerClientService.result();
        AccessoryPlannerSummary summary = result.summary();
        int y = layout.top + 77;
        graphics.text(font, Component.translatable("skylume.accessories.summary.mp",
                summary.currentMagicalPower()), layout.left + 14, y, 0xFFF1F1F1, false);
        graphics.text(font, Component.translatable("skylume.accessories.summary.owned",
                summary.ownedFamilies()), layout.left + 132, y, 0xFFF1F1F1, false);
        graphics.text(font, Component.translatable("skylume.accessories.summary.missing",
                summary.missingFamilies()), layout.left + 268, y, 0xFFFFC857, false);
        graphics.text(font, Component.translatable("skylume.accessories.summary.cheapest",
                summary.cheapestNextUpgrade()), layout.left + 400, y, 0xFFAAAAAA, false);
        int gridLeft = layout.left + 14;
        int gridTop = layout.top + 105;
        List<AccessoryRecommendation> rows = result.recommendations();
        // The page is clamped again here because the recommendation list may shrink between
        // renders after a rebuild.
        page = Math.max(0, Math.min(pages() - 1, page));
        int start = page * COLS * ROWS;
        AccessoryRecommendation hovered = null;
        // The loop stops at the page size or at the end of the list, whichever comes first, so the
        // last page may be partly filled.
        for (int i = 0; i < COLS * ROWS && start + i < rows.size(); i++) {
            AccessoryRecommendation row = rows.get(start + i);
            int x = gridLeft + (i % COLS) * 22;
            int rowY = gridTop + (i / COLS) * 22;
            boolean hot = inside(mouseX, mouseY, x, rowY, 22, 22);
            AccessoryPlannerUi.slot(graphics, x, rowY, hot, row.favorite());
            graphics.item(AccessoryPlannerUi.stack(row.target()), x + 3, rowY + 3);
            // Only the cell under the mouse is kept, and its tooltip is drawn after the whole grid
            // so no later cell covers it.
            if (hot) {
                hovered = row;
            }
        }
        int rightX = gridLeft + 220 + 22;
        graphics.text(font, Component.translatable("skylume.accessories.next_five",
                AccessoryPlannerUi.coins(summary.nextFiveCost())), rightX, gridTop, 0xFFAAAAAA, false);
        graphics.text(font, Component.translatable("skylume.accessories.page",
                page + 1, pages()), rightX, gridTop + 18, 0xFFAAAAAA, false);
        // Each wrapped line of the partial-data notice moves gridTop down 11 pixels, which also
        // pushes the empty-list message further down.
        if (summary.partialOwnershipData()) {
            List<FormattedCharSequence> partialLines = font.split(
                    Component.translatable("skylume.accessories.partial"), 255);
            for (FormattedCharSequence line : partialLines) {
                graphics.text(font, line, rightX, gridTop + 42, 0xFFFFC857, false);
                gridTop += 11;
            }
        }
        // An empty list shows a loading message while the catalog snapshot is still loading, and
        // an empty-result message otherwise.
        if (rows.isEmpty()) {
            graphics.centeredText(font, Component.translatable(
                    AccessoryCatalogService.snapshot().loading()
                            ? "skylume.accessories.loading"
                            : "skylume.accessories.empty"), layout.left + 130,
                    gridTop + 55, 0xFFAAAAAA);
        }
        if (hovered != null) {
            AccessoryPlannerUi.tooltip(graphics, hovered, mouseX, mouseY);
        }
    }

    /**
     * Content is laid out top to bottom by advancing y after each block, so the height of the
     * route text and the chain list shifts everything below them.
     */
    private void renderDetail(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.left + 26;
        int y = layout.top + 55;
        graphics.item(AccessoryPlannerUi.stack(detail.target()), x, y);
        graphics.text(font, Component.literal(detail.target().name()), x + 25, y + 4,
                AccessoryPlannerUi.rarityColor(detail.target().rarity()), false);
        y += 33;
        // The route text wraps to the layout width minus 70 pixels, but to no less than 150.
        for (FormattedCharSequence line : font.split(AccessoryPlannerUi.route(detail),
                Math.max(150, layout.width - 70))) {
            graphics.text(font, line, x, y, 0xFFF1F1F1, false);
            y += 12;
        }
        y += 6;
        graphics.text(font, Component.translatable("skylume.accessories.detail.gain",
                detail.gainedMagicalPower()), x, y, 0xFF39D9FF, false);
        y += 18;
        // When the path has no known price, the cost line shows the literal Unknown instead of a
        // coin amount.
        graphics.text(font, Component.translatable("skylume.accessories.detail.cost",
                detail.path().priceKnown() ? AccessoryPlannerUi.coins(detail.path().netCost()) : "Unknown"),
                x, y, 0xFFFFC857, false);
        y += 24;
        graphics.text(font, Component.translatable("skylume.accessories.detail.chain"), x, y,
                0xFFAAAAAA, false);
        y += 15;
        for (String id : detail.path().itemPath()) {
            graphics.text(font, Component.literal("- " + id), x + 5, y, 0xFFF1F1F1, false);
            y += 13;
        }
        y += 7;
        for (Map.Entry<String, Integer> missing : detail.path().missingMaterials().entrySet()) {
            graphics.text(font, Component.translatable("skylume.accessories.tooltip.missing_material",
                    missing.getKey(), missing.getValue()), x, y, 0xFFAAAAAA, false);
            y += 12;
            // Material lines stop once y passes 120 pixels above the bottom, leaving room for the
            // action controls drawn at layout.bottom - 88.
            if (y > layout.bottom - 120) {
                break;
            }
        }
        int actionY = layout.bottom - 88;
        drawControl(graphics, layout.left + 20, actionY, 110, "Back", mouseX, mouseY);
        drawControl(graphics, layout.left + 140, actionY, 120, "Search Auction House", mouseX, mouseY);
        drawControl(graphics, layout.left + 270, actionY, 120, "Open Bazaar", mouseX, mouseY);
        drawControl(graphics, layout.left + 400, actionY, 120, "View Recipe", mouseX, mouseY);
        drawControl(graphics, layout.left + 530, actionY, 120, "Show Source", mouseX, mouseY);
        drawControl(graphics, layout.left + 140, actionY + 26, 250,
                detail.favorite() ? "Remove from Plan" : "Pin as Next Upgrade", mouseX, mouseY);
    }

    /**
     * Wraps SkyLumeButton with the fixed 20-pixel height used by every toolbar button.
     */
    private void addButton(int x, int y, int width, Component text, Runnable action) {
        addRenderableWidget(SkyLumeButton.builder(text, button -> action.run())
                .bounds(x, y, width, 20).build());
    }

    private Component tabMessage() {
        return Component.literal("Tab: " + AccessoryPlannerUi.displayEnum(tab()));
    }

    private Component sortMessage() {
        return Component.literal("Sort: " + AccessoryPlannerUi.displayEnum(sort()));
    }

    private Component highestMessage() {
        return Component.literal("Highest: "
                + (SkyLumeSettings.get().accessoryPlannerHighestTierOnly ? "ON" : "OFF"));
    }

    private Component recombMessage() {
        return Component.literal("Recomb: "
                + (SkyLumeSettings.get().accessoryPlannerIncludeRecombobulation ? "ON" : "OFF"));
    }

    /**
     * Advances to the next enum constant and wraps to the first after the last; the setting stores
     * the constant's name, not its ordinal.
     */
    private void cycleTab() {
        AccessoryPlannerTab[] values = AccessoryPlannerTab.values();
        SkyLumeSettings.get().accessoryPlannerTab =
                values[(tab().ordinal() + 1) % values.length].name();
        page = 0;
        AccessoryPlannerClientService.rebuild();
    }

    private void cycleSort() {
        AccessorySort[] values = AccessorySort.values();
        SkyLumeSettings.get().accessoryPlannerSort =
                values[(sort().ordinal() + 1) % values.length].name();
        page = 0;
        AccessoryPlannerClientService.rebuild();
    }

    /**
     * valueOf throws for a null or unknown stored name, and the catch turns either case into the
     * RECOMMENDED default.
     */
    private AccessoryPlannerTab tab() {
        try {
            return AccessoryPlannerTab.valueOf(SkyLumeSettings.get().accessoryPlannerTab);
        } catch (RuntimeException ignored) {
            return AccessoryPlannerTab.RECOMMENDED;
        }
    }

    /**
     * Falls back to COINS_PER_MP in the same way when the stored sort name cannot be parsed.
     */
    private AccessorySort sort() {
        try {
            return AccessorySort.valueOf(SkyLumeSettings.get().accessoryPlannerSort);
        } catch (RuntimeException ignored) {
            return AccessorySort.COINS_PER_MP;
        }
    }

    /**
     * Ceiling division by the page size, with at least one page; 0 rows gives 1 page, 60 gives 1
     * and 61 gives 2.
     */
    private int pages() {
        int count = AccessoryPlannerClientService.result().recommendations().size();
        return Math.max(1, (count + COLS * ROWS - 1) / (COLS * ROWS));
    }

    /**
     * Without a server connection nothing is sent.
     */
    private void openSource(AccessoryRecommendation row) {
        if (minecraft.getConnection() == null) {
            return;
        }
        // Bazaar-sourced paths open the bazaar, and every other source opens the auction house
        // search for the item name.
        String prefix = row.path().source() == AccessoryPriceQuote.Source.BAZAAR ? "bz " : "ah ";
        minecraft.getConnection().sendCommand(prefix + row.target().name());
    }

    private void sendCommand(String command) {
        if (minecraft.getConnection() != null) {
            minecraft.getConnection().sendCommand(command);
        }
    }

    /**
     * Either shift key counts, checked against the live key state at click time.
     */
    private boolean shiftDown() {
        return InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /**
     * Draws a button-like box by hand for the detail view, since those actions are hit-tested in
     * mouseClicked rather than being widgets.
     */
    private void drawControl(GuiGraphicsExtractor graphics, int x, int y, int width, String text,
                             int mouseX, int mouseY) {
        boolean hot = inside(mouseX, mouseY, x, y, width, 20);
        graphics.fill(x, y, x + width, y + 20, 0xFF111114);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 19, hot ? 0xFF42424A : 0xFF303036);
        graphics.centeredText(font, Component.literal(text), x + width / 2, y + 6,
                hot ? 0xFF39D9FF : 0xFFF1F1F1);
    }

    private Layout layout() {
        // The panel is at most 760 by 430 and keeps a 12-pixel side and 10-pixel vertical margin
        // on smaller windows; a window 800 wide gives w = 760 and left = 20.
        int w = Math.min(760, width - 24);
        int h = Math.min(430, height - 20);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Layout(left, top, left + w, top + h, w, h);
    }

    @Override public void onClose() {
        // search is null if the screen closes before init has run, in which case the stored query
        // is cleared.
        SkyLumeSettings.get().accessoryPlannerQuery = search == null ? "" : search.getValue();
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    /**
     * The box is half-open: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private record Layout(int left, int top, int right, int bottom, int width, int height) {}
}
