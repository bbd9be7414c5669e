/*
 * Lets the user pick a preset item icon for the button being edited, showing the catalog as a
 * paged grid filtered by a search text and a category. The search box, category button, page
 * buttons and mouse wheel change only searchText, category and page; every redraw, click and page
 * count query recomputes the filtered list and the grid size from the current window size. A left
 * click on a cell hands its item id to the editor through selectPresetIcon and reopens the editor,
 * whose current icon is also read back each frame to outline the matching cell.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.quickaccess.QuickAccessIconPresetCatalog;

public final class QuickAccessIconPickerScreen extends Screen implements TooltipScrollOwnerScreen {
    /**
     * Cells are 22 wide on a 24-pixel grid, leaving a 2-pixel gap to the right and below each
     * cell.
     */
    private static final int CELL_STEP = 24;
    private static final int CELL_SIZE = 22;

    private final QuickAccessButtonEditScreen parent;
    private EditBox search;
    private String searchText = "";
    private QuickAccessIconPresetCatalog.Category category = QuickAccessIconPresetCatalog.Category.POPULAR;
    private int page;

    public QuickAccessIconPickerScreen(QuickAccessButtonEditScreen parent) {
        super(Component.translatable("skylume.quick_access.icon_picker.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int panelWidth = panelWidth();
        int panelLeft = (width - panelWidth) / 2;
        int contentLeft = panelLeft + 14;
        int contentWidth = panelWidth - 28;
        int categoryWidth = Math.min(150, Math.max(105, contentWidth / 4));

        search = addRenderableWidget(new EditBox(font, contentLeft, 57,
                contentWidth - categoryWidth - 7, 20,
                Component.translatable("skylume.quick_access.icon_picker.search")));
        search.setHint(Component.translatable("skylume.quick_access.icon_picker.search"));
        search.setMaxLength(64);
        // searchText outlives the widgets, so rebuilding them (for example after a category
        // change) keeps the typed text.
        search.setValue(searchText);
        search.setResponder(value -> {
            searchText = value;
            // Any edit returns to the first page, because the old page may no longer exist in the
            // new results.
            page = 0;
        });

        addRenderableWidget(Button.builder(categoryMessage(), button -> {
                    category = category.next();
                    page = 0;
                    // Rebuilding is needed so the category button picks up its new label from
                    // categoryMessage.
                    rebuildWidgets();
                })
                .bounds(contentLeft + contentWidth - categoryWidth, 57, categoryWidth, 20)
                .build());

        int footerY = height - 35;
        addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.icon_picker.previous"), button -> {
                    if (page > 0) {
                        page--;
                    }
                })
                .bounds(contentLeft, footerY, 90, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.icon_picker.next"), button -> {
                    // pageCount is at least 1, so page never moves beyond the last page here.
                    if (page + 1 < pageCount()) {
                        page++;
                    }
                })
                .bounds(contentLeft + 97, footerY, 90, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(contentLeft + contentWidth - 100, footerY, 100, 20)
                .build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Widgets get the click first; only clicks they ignore can select a cell, and only with
        // the left button.
        if (super.mouseClicked(click, doubled)) {
            return true;
        }
        if (click.button() != 0) {
            return false;
        }
        QuickAccessIconPresetCatalog.Preset selected = presetAt(click.x(), click.y());
        if (selected == null) {
            return false;
        }
        parent.selectPresetIcon(selected.itemId());
        minecraft.setScreen(parent);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling down (negative amount) moves to the next page and up to the previous one,
        // clamped to the valid range; the event is consumed over the grid even at either end.
        if (gridContains(mouseX, mouseY) && verticalAmount != 0.0) {
            int next = Math.max(0, Math.min(pageCount() - 1, page + (verticalAmount < 0.0 ? 1 : -1)));
            if (next != page) {
                page = next;
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.QUICK_ACCESS);
        int panelWidth = panelWidth();
        int panelLeft = (width - panelWidth) / 2;
        graphics.fill(panelLeft, 14, panelLeft + panelWidth, height - 10, palette.panel);
        graphics.fill(panelLeft + 2, 16, panelLeft + panelWidth - 2, 45, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 25, palette.highlight);
        graphics.centeredText(font, Component.translatable("skylume.quick_access.icon_picker.help"),
                width / 2, 46, palette.muted);

        List<QuickAccessIconPresetCatalog.Preset> visible = visiblePresets();
        // Only the slice of the filtered list for the current page is drawn, cells filling left to
        // right and then down.
        int start = page * pageSize();
        int end = Math.min(visible.size(), start + pageSize());
        QuickAccessIconPresetCatalog.Preset hovered = null;
        for (int index = start; index < end; index++) {
            int visibleIndex = index - start;
            int x = gridLeft() + visibleIndex % columns() * CELL_STEP;
            int y = gridTop() + visibleIndex / columns() * CELL_STEP;
            // Hover uses the 22-pixel cell, not the 24-pixel step, so the gap between cells shows
            // no hover.
            boolean isHovered = mouseX >= x && mouseX < x + CELL_SIZE && mouseY >= y && mouseY < y + CELL_SIZE;
            boolean selected = visible.get(index).itemId().equals(parent.currentIconId());
            renderCell(graphics, x, y, isHovered, selected, palette.highlight);
            graphics.item(QuickAccessOverlay.iconForId(visible.get(index).itemId()), x + 3, y + 3);
            if (isHovered) {
                hovered = visible.get(index);
            }
        }
        if (visible.isEmpty()) {
            graphics.centeredText(font, Component.translatable("skylume.quick_access.icon_picker.empty"),
                    width / 2, height / 2, palette.muted);
        }

        // The page shown is capped at the page count, since a resize that enlarges the grid can
        // leave page past the last page.
        graphics.centeredText(font, Component.translatable("skylume.quick_access.icon_picker.page",
                        Math.min(page + 1, pageCount()), pageCount(), visible.size()),
                width / 2, height - 29, palette.muted);

        // The tooltip is drawn after the grid and labels so nothing covers it.
        if (hovered != null) {
            renderTooltip(graphics, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws three nested squares: a 1-pixel border in the accent colour when selected, a lighter
     * bevel when hovered, and an 18-pixel inner square; the 16-pixel item drawn at offset 3 sits
     * centred in it.
     */
    private void renderCell(GuiGraphicsExtractor graphics, int x, int y, boolean hovered, boolean selected,
                            int accent) {
        graphics.fill(x, y, x + CELL_SIZE, y + CELL_SIZE, selected ? accent : 0xFF373737);
        graphics.fill(x + 1, y + 1, x + CELL_SIZE - 1, y + CELL_SIZE - 1, hovered ? 0xFFE0E0E0 : 0xFFC6C6C6);
        graphics.fill(x + 2, y + 2, x + CELL_SIZE - 2, y + CELL_SIZE - 2, 0xFF8B8B8B);
    }

    private void renderTooltip(GuiGraphicsExtractor graphics, QuickAccessIconPresetCatalog.Preset preset, int mouseX,
                               int mouseY) {
        List<ClientTooltipComponent> lines = new ArrayList<>();
        lines.add(ClientTooltipComponent.create(Component.literal(preset.displayName())
                .withStyle(ChatFormatting.AQUA).getVisualOrderText()));
        lines.add(ClientTooltipComponent.create(Component.literal(preset.itemId())
                .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText()));
        graphics.tooltip(font, lines, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
    }

    /**
     * Maps a point to a preset: column and row come from the offset divided by CELL_STEP, the
     * index adds the page offset, and points in the gap are rejected; e.g. an x offset of 46 gives
     * column 1, whose cell ends at 24 + 22 = 46, so it returns null.
     */
    private QuickAccessIconPresetCatalog.Preset presetAt(double mouseX, double mouseY) {
        if (!gridContains(mouseX, mouseY)) {
            return null;
        }
        int column = (int) (mouseX - gridLeft()) / CELL_STEP;
        int row = (int) (mouseY - gridTop()) / CELL_STEP;
        if (column < 0 || column >= columns() || row < 0 || row >= rows()) {
            return null;
        }
        int index = page * pageSize() + row * columns() + column;
        List<QuickAccessIconPresetCatalog.Preset> visible = visiblePresets();
        // Cells past the end of the last, partly filled page have no preset.
        if (index < 0 || index >= visible.size()) {
            return null;
        }
        int cellX = gridLeft() + column * CELL_STEP;
        int cellY = gridTop() + row * CELL_STEP;
        if (mouseX >= cellX + CELL_SIZE || mouseY >= cellY + CELL_SIZE) {
            return null;
        }
        return visible.get(index);
    }

    /**
     * Covers exactly columns by rows grid steps, including the gaps after the last column and row.
     */
    private boolean gridContains(double mouseX, double mouseY) {
        return mouseX >= gridLeft() && mouseX < gridLeft() + columns() * CELL_STEP
                && mouseY >= gridTop() && mouseY < gridTop() + rows() * CELL_STEP;
    }

    /**
     * The filtered list is not cached, so drawing, clicking and counting pages all use the current
     * category and search text.
     */
    private List<QuickAccessIconPresetCatalog.Preset> visiblePresets() {
        return QuickAccessIconPresetCatalog.filter(category, searchText);
    }

    private Component categoryMessage() {
        // The category name picks the label key, e.g. POPULAR selects the key ending in
        // "category.popular".
        String suffix = category.name().toLowerCase(Locale.ROOT);
        return Component.translatable("skylume.quick_access.icon_picker.category",
                Component.translatable("skylume.quick_access.icon_picker.category." + suffix));
    }

    private int panelWidth() {
        return Math.min(720, width - 24);
    }

    private int gridLeft() {
        // Matches contentLeft in init, so the grid lines up with the search box.
        return (width - panelWidth()) / 2 + 14;
    }

    private int gridTop() {
        return 88;
    }

    /**
     * At least 4 columns; at width 400 the panel is 376 and (376 - 28) / 24 gives 14.
     */
    private int columns() {
        return Math.max(4, (panelWidth() - 28) / CELL_STEP);
    }

    /**
     * Leaves 52 pixels below the grid for the footer and keeps at least 2 rows; height 240 gives
     * (240 - 88 - 52) / 24 = 4.
     */
    private int rows() {
        return Math.max(2, (height - gridTop() - 52) / CELL_STEP);
    }

    private int pageSize() {
        return Math.max(1, columns() * rows());
    }

    /**
     * Ceiling division of the result count by the page size, with at least one page even when
     * nothing matches.
     */
    private int pageCount() {
        return Math.max(1, (visiblePresets().size() + pageSize() - 1) / pageSize());
    }

    /**
     * Leaves the editor's icon unchanged.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
