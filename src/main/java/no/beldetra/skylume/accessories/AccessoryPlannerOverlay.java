/*
 * Adds a collapsible side panel to accessory bag screens that shows upgrade recommendations in a
 * paged five-by-four grid, with a detail view for one chosen entry. After each matching screen
 * initialises, register builds a State for it, adds its search box as a widget, and hooks render,
 * click, scroll and removal callbacks to that State. Drawing and click handling both call
 * position() first, so hit boxes line up with what was drawn. Filters and the query live in
 * SkyLumeSettings, and each change asks AccessoryPlannerClientService to rebuild the result that
 * the panel then reads.
 */
package no.beldetra.skylume.accessories;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.Slot;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.mixin.AbstractContainerScreenAccessor;

public final class AccessoryPlannerOverlay {
    private static final int WIDTH = 166;
    private static final int HEIGHT = 292;
    private static final int CONTROL_ROW_Y = 50;
    private static final int COLS = 5, ROWS = 4;
    /**
     * Keys are screens; the removal callback deletes the entry after saving that screen's state.
     */
    private static final Map<Screen, State> STATES = new WeakHashMap<>();

    private AccessoryPlannerOverlay() {}

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!AccessoryPlannerClientService.isAccessoryBagScreen(screen)) return;
            State state = new State(screen);
            STATES.put(screen, state);
            Screens.getWidgets(screen).add(state.search);
            ScreenEvents.afterExtract(screen).register((current, graphics, mouseX, mouseY, partialTick) -> state.render(graphics, mouseX, mouseY, partialTick));
            ScreenEvents.remove(screen).register(current -> { state.persist(); STATES.remove(current); });
            // Fabric's allow events cancel vanilla handling on false, so a click the panel
            // consumed never reaches the container slots.
            ScreenMouseEvents.allowMouseClick(screen).register((current, click) -> !state.handleClick(click));
            ScreenMouseEvents.allowMouseScroll(screen).register((current, mouseX, mouseY, horizontal, vertical) -> !state.handleScroll(mouseX, mouseY, vertical));
        });
    }

    /**
     * Per-screen panel state: open flag, current page, the entry shown in detail view (null means
     * overview), and the layout computed by position().
     */
    private static final class State {
        private final Screen screen;
        private final EditBox search;
        private boolean open;
        private int page;
        private AccessoryRecommendation detail;

        /**
         * Recomputed from the screen size and container origin on every render and click.
         */
        private int left, top, inventoryLeft, inventoryTop;
        private boolean panelOnLeft;

        private State(Screen screen) {
            this.screen = screen;
            SkyLumeSettings settings = SkyLumeSettings.get();
            // The panel reopens in its last saved state only while the feature itself is enabled.
            open = settings.accessoryPlannerPanelOpen && settings.accessoryPlannerEnabled;
            search = new EditBox(Minecraft.getInstance().font, 0, 0, 150, 18, Component.translatable("skylume.accessories.search"));
            search.setHint(Component.translatable("skylume.accessories.search"));
            search.setMaxLength(64);
            search.setValue(settings.accessoryPlannerQuery);
            // Each edit stores the query, returns to the first page and rebuilds the
            // recommendations.
            search.setResponder(value -> { settings.accessoryPlannerQuery = value; page = 0; AccessoryPlannerClientService.rebuild(); });
            search.setVisible(open);
        }

        private void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // When the feature is disabled, the search box is hidden and nothing else, not even
            // the tab, is drawn.
            if (!SkyLumeSettings.get().accessoryPlannerEnabled) { search.setVisible(false); return; }
            position();
            renderTab(graphics, mouseX, mouseY);
            if (!open) return;
            AccessoryPlannerUi.darkFrame(graphics, left, top, left + WIDTH, top + HEIGHT);
            graphics.centeredText(Minecraft.getInstance().font, Component.translatable("skylume.accessories.title"), left + WIDTH / 2, top + 7, 0xFF39D9FF);
            if (detail != null) renderDetail(graphics, mouseX, mouseY);
            else renderOverview(graphics, mouseX, mouseY);
            search.extractRenderState(graphics, mouseX, mouseY, partialTick);
            highlightOwnedBagItem(graphics);
        }

        private void renderTab(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            int tabX = tabX(), tabY = tabY();
            boolean hovered = inside(mouseX, mouseY, tabX, tabY, 26, 42);
            AccessoryPlannerUi.vanillaFrame(graphics, tabX, tabY, tabX + 26, tabY + 42);
            // The arrow points away from the inventory while closed and back toward it while open,
            // mirrored for the left-hand layout.
            String arrow = panelOnLeft ? (open ? ">" : "<") : (open ? "<" : ">");
            graphics.centeredText(Minecraft.getInstance().font, Component.literal(arrow), tabX + 13, tabY + 16, hovered ? 0xFF55FFFF : 0xFF202020);
        }

        private void renderOverview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            AccessoryPlannerResult result = AccessoryPlannerClientService.result();
            AccessoryPlannerSummary summary = result.summary();
            int y = top + 24;
            drawFittedText(graphics, Component.translatable("skylume.accessories.summary.mp", summary.currentMagicalPower()), left + 8, y, 150, 0xFFF1F1F1);
            y += 12;
            drawFittedText(graphics, Component.translatable("skylume.accessories.summary.missing", summary.missingFamilies()), left + 8, y, 150, summary.missingFamilies() > 0 ? 0xFFFFC857 : 0xFF55FF55);
            // The control rows use the same CONTROL_ROW_Y offset that handleClick tests, so
            // positions must change in both places together.
            y = top + CONTROL_ROW_Y;
            drawControl(graphics, left + 8, y, 92, tabLabel(), mouseX, mouseY);
            drawControl(graphics, left + 104, y, 23, "H", mouseX, mouseY);
            drawControl(graphics, left + 131, y, 23, "R", mouseX, mouseY);
            y += 22;
            drawControl(graphics, left + 8, y, 111, sortLabel(), mouseX, mouseY);
            drawControl(graphics, left + 123, y, 31, "R", mouseX, mouseY);
            search.setX(left + 8);
            search.setY(y + 22);
            search.setWidth(150);
            search.setVisible(true);
            // The grid starts at top + 50 + 22 + 44 = top + 116, which is the same value
            // handleClick derives as rowY + 66.
            int gridY = y + 44;
            List<AccessoryRecommendation> entries = result.recommendations();
            int pages = pageCount(entries);
            // The list can shrink after a rebuild, so the page is clamped into [0, pages - 1];
            // with 45 entries there are 3 pages and a stored page 5 becomes 2.
            page = Math.max(0, Math.min(Math.max(0, pages - 1), page));
            AccessoryRecommendation hovered = null;
            // Each page shows 20 cells, so page 2 starts at entry 40.
            int start = page * COLS * ROWS;
            for (int index = 0; index < COLS * ROWS && start + index < entries.size(); index++) {
                AccessoryRecommendation entry = entries.get(start + index);
                // Cells are 22 px squares; index 7 is column 2, row 1, placed at left + 52 and
                // gridY + 22.
                int x = left + 8 + (index % COLS) * 22;
                int cellY = gridY + (index / COLS) * 22;
                boolean cellHover = inside(mouseX, mouseY, x, cellY, 22, 22);
                AccessoryPlannerUi.slot(graphics, x, cellY, cellHover, entry.favorite());
                graphics.item(AccessoryPlannerUi.stack(entry.target()), x + 3, cellY + 3);
                if (cellHover) hovered = entry;
            }
            // The footer sits 6 px below the grid's four 22 px rows, at gridY + 94.
            int footerY = gridY + ROWS * 22 + 6;
            drawControl(graphics, left + 8, footerY, 24, "<", mouseX, mouseY);
            graphics.centeredText(Minecraft.getInstance().font, Component.translatable("skylume.accessories.page", Math.min(page + 1, pages), pages), left + WIDTH / 2, footerY + 5, 0xFFAAAAAA);
            drawControl(graphics, left + WIDTH - 32, footerY, 24, ">", mouseX, mouseY);
            // With partial ownership data, a warning replaces the cost of the next five upgrades.
            String bottom = summary.partialOwnershipData() ? "skylume.accessories.partial" : "skylume.accessories.next_five";
            Component bottomLine = summary.partialOwnershipData() ? Component.translatable(bottom) : Component.translatable(bottom, AccessoryPlannerUi.coins(summary.nextFiveCost()));
            int bottomY = footerY + 23;
            // The bottom text is wrapped to 150 px, and wrapping stops once a line passes 8 px
            // above the panel's bottom edge.
            for (FormattedCharSequence line : Minecraft.getInstance().font.split(bottomLine, 150)) {
                graphics.centeredText(Minecraft.getInstance().font, line, left + WIDTH / 2, bottomY, summary.partialOwnershipData() ? 0xFFFFC857 : 0xFFAAAAAA);
                bottomY += 10;
                if (bottomY > top + HEIGHT - 8) break;
            }
            // An empty grid tells a still-loading catalog apart from a result with no entries.
            if (entries.isEmpty()) graphics.centeredText(Minecraft.getInstance().font, Component.translatable(AccessoryCatalogService.snapshot().loading() ? "skylume.accessories.loading" : "skylume.accessories.empty"), left + WIDTH / 2, gridY + 36, 0xFFAAAAAA);
            // The tooltip is drawn last so it covers the grid, and panelOnLeft picks the side it
            // opens on.
            if (hovered != null) AccessoryPlannerUi.sideTooltip(graphics, hovered, left, left + WIDTH, panelOnLeft, mouseY);
        }

        private void renderDetail(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            // The search box is hidden here so it neither draws over nor takes clicks from the
            // detail view.
            search.setVisible(false);
            int y = top + 28;
            graphics.item(AccessoryPlannerUi.stack(detail.target()), left + 10, y);
            graphics.text(Minecraft.getInstance().font, Component.literal(detail.target().name()), left + 32, y + 4, AccessoryPlannerUi.rarityColor(detail.target().rarity()), false);
            y += 25;
            graphics.text(Minecraft.getInstance().font, Component.translatable("skylume.accessories.detail.gain", detail.gainedMagicalPower()), left + 9, y, 0xFF39D9FF, false);
            y += 14;
            // The cost line shows "Unknown" when the path has no known price, instead of
            // formatting netCost.
            graphics.text(Minecraft.getInstance().font, Component.translatable("skylume.accessories.detail.cost", detail.path().priceKnown() ? AccessoryPlannerUi.coins(detail.path().netCost()) : "Unknown"), left + 9, y, 0xFFFFC857, false);
            y += 17;
            // The route is capped at top + 113 and the item path at top + 145, so neither list
            // runs into the buttons at top + 169.
            for (FormattedCharSequence line : Minecraft.getInstance().font.split(AccessoryPlannerUi.route(detail), 148)) {
                graphics.text(Minecraft.getInstance().font, line, left + 9, y, 0xFFF1F1F1, false);
                y += 11;
                if (y > top + 113) break;
            }
            y += 3;
            for (String id : detail.path().itemPath()) {
                graphics.text(Minecraft.getInstance().font, Component.literal("- " + id), left + 11, y, 0xFFAAAAAA, false);
                y += 12;
                if (y > top + 145) break;
            }
            // These button rectangles must match those tested in handleDetailClick.
            int buttonY = top + 169;
            drawControl(graphics, left + 8, buttonY, 71, "Auction House", mouseX, mouseY);
            drawControl(graphics, left + 85, buttonY, 71, "Bazaar", mouseX, mouseY);
            drawControl(graphics, left + 8, buttonY + 24, 71, "View recipe", mouseX, mouseY);
            drawControl(graphics, left + 85, buttonY + 24, 71, "Show source", mouseX, mouseY);
            drawControl(graphics, left + 8, buttonY + 48, 148, detail.favorite() ? "Unpin upgrade" : "Pin as next upgrade", mouseX, mouseY);
            drawControl(graphics, left + 8, buttonY + 72, 148, "Back", mouseX, mouseY);
        }

        /**
         * Returns true when the panel consumed the click. The tab is tested first because it lies
         * outside the panel bounds, and clicks outside an open panel go to vanilla.
         */
        private boolean handleClick(MouseButtonEvent click) {
            if (!SkyLumeSettings.get().accessoryPlannerEnabled) return false;
            position();
            if (inside(click.x(), click.y(), tabX(), tabY(), 26, 42)) {
                open = !open;
                // The search box shows again only when the panel opens onto the overview, not onto
                // a detail view.
                search.setVisible(open && detail == null);
                if (!open) search.setFocused(false);
                return true;
            }
            if (!open || !inside(click.x(), click.y(), left, top, WIDTH, HEIGHT)) return false;
            // Returning false here lets the screen's normal widget handling give the search box
            // focus and the click.
            if (search.isMouseOver(click.x(), click.y())) return false;
            if (detail != null) return handleDetailClick(click);
            int rowY = top + CONTROL_ROW_Y;
            if (inside(click.x(), click.y(), left + 8, rowY, 92, 20)) { cycleTab(); return true; }
            // "H" toggles highest-tier-only and the first "R" toggles recombobulation; both flip a
            // setting and rebuild.
            if (inside(click.x(), click.y(), left + 104, rowY, 23, 20)) { SkyLumeSettings.get().accessoryPlannerHighestTierOnly = !SkyLumeSettings.get().accessoryPlannerHighestTierOnly; AccessoryPlannerClientService.rebuild(); return true; }
            if (inside(click.x(), click.y(), left + 131, rowY, 23, 20)) { SkyLumeSettings.get().accessoryPlannerIncludeRecombobulation = !SkyLumeSettings.get().accessoryPlannerIncludeRecombobulation; AccessoryPlannerClientService.rebuild(); return true; }
            if (inside(click.x(), click.y(), left + 8, rowY + 22, 111, 20)) { cycleSort(); return true; }
            // The second "R" calls refresh, not rebuild.
            if (inside(click.x(), click.y(), left + 123, rowY + 22, 31, 20)) { AccessoryPlannerClientService.refresh(); return true; }
            // The grid and footer offsets repeat renderOverview's arithmetic: rowY + 22 + 44 and
            // four 22 px rows plus 6.
            int gridY = rowY + 66, footerY = gridY + ROWS * 22 + 6;
            if (inside(click.x(), click.y(), left + 8, footerY, 24, 20)) { if (page > 0) page--; return true; }
            if (inside(click.x(), click.y(), left + WIDTH - 32, footerY, 24, 20)) { if (page + 1 < pageCount(AccessoryPlannerClientService.result().recommendations())) page++; return true; }
            // Clicks that land in the panel but on no control are still consumed, so they cannot
            // reach slots drawn beneath it.
            if (!inside(click.x(), click.y(), left + 8, gridY, COLS * 22, ROWS * 22)) return true;
            // The cell comes from the offset inside the grid: a click at left + 58, gridY + 30
            // gives column 2, row 1, which is index page * 20 + 7.
            int col = (int) (click.x() - (left + 8)) / 22, row = (int) (click.y() - gridY) / 22;
            if (col < 0 || col >= COLS || row < 0 || row >= ROWS) return true;
            int index = page * COLS * ROWS + row * COLS + col;
            List<AccessoryRecommendation> entries = AccessoryPlannerClientService.result().recommendations();
            if (index < 0 || index >= entries.size()) return true;
            AccessoryRecommendation selected = entries.get(index);
            // Right click toggles the pin, shift plus left click opens the market command, and a
            // plain left click opens the detail view; other buttons are consumed without effect.
            if (click.button() == 1) AccessoryPlannerClientService.toggleFavorite(selected.target().id());
            else if (click.button() == 0 && shiftDown()) openSource(selected);
            else if (click.button() == 0) detail = selected;
            return true;
        }

        private boolean handleDetailClick(MouseButtonEvent click) {
            // Only left clicks act on detail buttons; any other button is swallowed.
            if (click.button() != 0) return true;
            int y = top + 169;
            // Market commands use the display name, while viewrecipe uses the item id.
            if (inside(click.x(), click.y(), left + 8, y, 71, 20)) sendCommand("ah " + detail.target().name());
            else if (inside(click.x(), click.y(), left + 85, y, 71, 20)) sendCommand("bz " + detail.target().name());
            else if (inside(click.x(), click.y(), left + 8, y + 24, 71, 20)) sendCommand("viewrecipe " + detail.target().id());
            else if (inside(click.x(), click.y(), left + 85, y + 24, 71, 20)) AccessoryPlannerUi.showSource(screen, detail.target());
            else if (inside(click.x(), click.y(), left + 8, y + 48, 148, 20)) {
                // The rebuilt row is matched by both id and kind; if none matches, the old record
                // stays in detail and its label does not change.
                AccessoryPlannerClientService.toggleFavorite(detail.target().id());
                // The rebuilt row carries the new pin, so the button flips between Pin and Unpin.
                detail = AccessoryPlannerClientService.result().recommendations().stream()
                        .filter(row -> row.target().id().equals(detail.target().id()) && row.kind() == detail.kind()).findFirst().orElse(detail);
            }
            else if (inside(click.x(), click.y(), left + 8, y + 72, 148, 20)) { detail = null; search.setVisible(true); }
            return true;
        }

        private boolean handleScroll(double mouseX, double mouseY, double vertical) {
            // Scrolling is ignored while closed, with zero delta or outside the panel; inside it
            // is always consumed, but it changes the page only in the overview.
            if (!open || vertical == 0 || !inside(mouseX, mouseY, left, top, WIDTH, HEIGHT)) return false;
            if (detail == null) {
                int pages = pageCount(AccessoryPlannerClientService.result().recommendations());
                // Scrolling down (negative delta) moves to the next page; pageCount is at least 1,
                // so the clamp never goes below page 0.
                page = Math.max(0, Math.min(pages - 1, page + (vertical < 0 ? 1 : -1)));
            }
            return true;
        }

        /**
         * Advances to the next tab in enum order, wrapping from the last back to the first, and
         * resets to the first page.
         */
        private void cycleTab() {
            AccessoryPlannerTab current = parseTab();
            AccessoryPlannerTab next = AccessoryPlannerTab.values()[(current.ordinal() + 1) % AccessoryPlannerTab.values().length];
            SkyLumeSettings.get().accessoryPlannerTab = next.name();
            page = 0;
            AccessoryPlannerClientService.rebuild();
        }

        private void cycleSort() {
            AccessorySort current = parseSort();
            AccessorySort next = AccessorySort.values()[(current.ordinal() + 1) % AccessorySort.values().length];
            SkyLumeSettings.get().accessoryPlannerSort = next.name();
            page = 0;
            AccessoryPlannerClientService.rebuild();
        }

        private void openSource(AccessoryRecommendation entry) {
            // Only bazaar-sourced paths open the bazaar; every other source opens the auction
            // house.
            if (entry.path().source() == AccessoryPriceQuote.Source.BAZAAR) sendCommand("bz " + entry.target().name());
            else sendCommand("ah " + entry.target().name());
        }

        private void sendCommand(String command) {
            Minecraft client = Minecraft.getInstance();
            // Without a connection the command is dropped silently.
            if (client.getConnection() != null) client.getConnection().sendCommand(command);
        }

        // Outlines every bag slot holding the tier the player already owns.
        private void highlightOwnedBagItem(GuiGraphicsExtractor graphics) {
            // Draws only in detail view, when the entry records an owned tier and the screen is a
            // container exposing its origin through the accessor.
            if (detail == null || detail.ownedTier() == null || !(screen instanceof AbstractContainerScreen<?> container) || !(screen instanceof AbstractContainerScreenAccessor origin)) return;
            String ownedId = detail.ownedTier().id();
            for (Slot slot : container.getMenu().slots) {
                if (!ownedId.equals(SkyBlockItemIdentity.id(slot.getItem()))) continue;
                // Slot coordinates are relative to the container origin, so leftPos and topPos are
                // added; the four 1 px fills then outline the 16 px slot.
                int x = origin.skylume$getLeftPos() + slot.x;
                int y = origin.skylume$getTopPos() + slot.y;
                graphics.fill(x, y, x + 16, y + 1, 0xFF39D9FF);
                graphics.fill(x, y, x + 1, y + 16, 0xFF39D9FF);
                graphics.fill(x, y + 15, x + 16, y + 16, 0xFF39D9FF);
                graphics.fill(x + 15, y, x + 16, y + 16, 0xFF39D9FF);
            }
        }

        private void position() {
            // Screens without the accessor fall back to centering a standard 176 by 166 container.
            inventoryLeft = screen instanceof AbstractContainerScreenAccessor accessor ? accessor.skylume$getLeftPos() : (screen.width - 176) / 2;
            inventoryTop = screen instanceof AbstractContainerScreenAccessor accessor ? accessor.skylume$getTopPos() : (screen.height - 166) / 2;
            // The panel goes 10 px left of the inventory if that leaves at least 8 px of margin,
            // otherwise 8 px right of it (176 + 8 = 184) and clamped to the screen. For width 480
            // and inventoryLeft 152, preferredLeft is -24, so left = min(306, 336) = 306.
            int preferredLeft = inventoryLeft - WIDTH - 10;
            panelOnLeft = preferredLeft >= 8;
            left = panelOnLeft ? preferredLeft : Math.min(screen.width - WIDTH - 8, inventoryLeft + 184);
            // The panel aligns with the inventory top within 8 px margins; on screens shorter than
            // 308 px the max wins and top becomes 8.
            top = Math.max(8, Math.min(screen.height - HEIGHT - 8, inventoryTop));
            search.setX(left + 8);
        }

        /**
         * The 26 px tab sits on the panel edge while open and the inventory edge while closed; on
         * the left it starts 21 px outside that edge, and on the right 5 px inside it.
         */
        private int tabX() { return panelOnLeft ? (open ? left : inventoryLeft) - 21 : (open ? left + WIDTH : inventoryLeft + 176) - 5; }
        private int tabY() { return (open ? top : inventoryTop) + 8; }
        /**
         * Runs from the removal callback, saving the open flag and query to disk.
         */
        private void persist() { SkyLumeSettings s = SkyLumeSettings.get(); s.accessoryPlannerPanelOpen = open; s.accessoryPlannerQuery = search.getValue(); SkyLumeSettings.save(); }
        private String tabLabel() { return AccessoryPlannerUi.displayEnum(parseTab()); }
        private String sortLabel() { return "Sort: " + AccessoryPlannerUi.displayEnum(parseSort()); }
        /**
         * A missing or unknown stored name makes valueOf throw, and the default tab or sort is
         * used instead.
         */
        private AccessoryPlannerTab parseTab() { try { return AccessoryPlannerTab.valueOf(SkyLumeSettings.get().accessoryPlannerTab); } catch (RuntimeException ignored) { return AccessoryPlannerTab.RECOMMENDED; } }
        private AccessorySort parseSort() { try { return AccessorySort.valueOf(SkyLumeSettings.get().accessoryPlannerSort); } catch (RuntimeException ignored) { return AccessorySort.COINS_PER_MP; } }
        /**
         * Ceiling division by 20 with a floor of 1: 0 or 20 entries give 1 page, 21 give 2.
         */
        private int pageCount(List<?> entries) { return Math.max(1, (entries.size() + COLS * ROWS - 1) / (COLS * ROWS)); }

        /**
         * Controls are 20 px tall with a 1 px dark border, and labels are cut to fit width - 8.
         */
        private void drawControl(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY) {
            boolean hovered = inside(mouseX, mouseY, x, y, width, 20);
            graphics.fill(x, y, x + width, y + 20, 0xFF111114);
            graphics.fill(x + 1, y + 1, x + width - 1, y + 19, hovered ? 0xFF42424A : 0xFF303036);
            String visible = Minecraft.getInstance().font.plainSubstrByWidth(text, Math.max(1, width - 8));
            graphics.centeredText(Minecraft.getInstance().font, Component.literal(visible), x + width / 2, y + 6, hovered ? 0xFF39D9FF : 0xFFF1F1F1);
        }

        private void drawFittedText(GuiGraphicsExtractor graphics, Component text, int x, int y, int width, int color) {
            String value = Minecraft.getInstance().font.plainSubstrByWidth(text.getString(), width);
            graphics.text(Minecraft.getInstance().font, Component.literal(value), x, y, color, false);
        }

        private boolean shiftDown() { Minecraft client = Minecraft.getInstance(); return InputConstants.isKeyDown(client.getWindow(), InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(client.getWindow(), InputConstants.KEY_RSHIFT); }
    }

    /**
     * The bounds are half-open, so a point on the right or bottom edge is outside.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) { return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height; }
}
