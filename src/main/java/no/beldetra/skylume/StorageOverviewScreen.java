/*
 * Shows the indexed storage pages as a searchable, paged grid of cards, three per row. The rows
 * that fit the screen height, between 1 and 3, set how many cards one page holds. Typing, the
 * arrow buttons and scrolling change query and page. Each render and each click asks
 * StorageIndex.pagesMatching again and clamps page to the valid range. Clicking a card opens
 * StoragePagePreviewScreen, which returns here when closed.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class StorageOverviewScreen extends Screen implements TooltipScrollOwnerScreen {
    private static final int COLUMNS = 3;

    private final Screen parent;
    private EditBox searchBox;
    private String query = "";
    /**
     * A zero-based grid page. The ">" button can push it past the end, and the next render or
     * click clamps it back.
     */
    private int page;

    public StorageOverviewScreen(Screen parent) {
        super(Component.translatable("skylume.storage.overview_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // panelLeft and panelTop use the same formulas as the render and layout code, so the
        // widgets line up with the panel that is drawn.
        int top = panelTop();
        int left = panelLeft();
        searchBox = addRenderableWidget(new EditBox(
                font,
                left + 16,
                top + 25,
                210,
                20,
                Component.translatable("skylume.storage.search_hint")
        ));
        searchBox.setMaxLength(80);
        searchBox.setHint(Component.translatable("skylume.storage.search_hint"));
        searchBox.setResponder(value -> {
            query = value;
            // A new query can have fewer results, so the grid starts again at its first page.
            page = 0;
        });
        setInitialFocus(searchBox);

        addRenderableWidget(Button.builder(Component.literal("<"), button -> page = Math.max(0, page - 1))
                .tooltip(SkyLumeHelp.named("previous_page"))
                .bounds(left + 236, top + 25, 20, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> page++)
                .tooltip(SkyLumeHelp.named("next_page"))
                .bounds(left + 258, top + 25, 20, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .tooltip(SkyLumeHelp.named("done"))
                .bounds(width / 2 + 30, height - 35, 100, 20)
                .build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        for (PageCard card : visibleCards()) {
            // The hit area is the 178×116 grid cell minus a 6-pixel gap, so clicks in the gap
            // between cards fall through to the widgets.
            if (click.x() >= card.x && click.x() < card.x + 178 - 6
                    && click.y() >= card.y && click.y() < card.y + 116 - 6) {
                minecraft.setScreen(new StoragePagePreviewScreen(this, card.storagePage));
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount != 0) {
            int pages = totalPages();
            // Scrolling up goes back one page and scrolling down goes forward one, clamped to the
            // range 0 to totalPages() - 1.
            page = Math.max(0, Math.min(pages - 1, page + (verticalAmount > 0 ? -1 : 1)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // One card row takes 116 pixels, plus 118 pixels of header and footer. For example, a
        // height of 480 gives (480-118)/116 = 3 rows, or 9 cards, while 300 gives 1 row.
        int rows = Math.max(1, Math.min(3, (height - 118) / 116));
        int capacity = rows * COLUMNS;
        int panelWidth = 558;
        int panelHeight = rows * 116 + 82;
        int left = Math.max(8, (width - panelWidth) / 2);
        int top = Math.max(8, (height - panelHeight) / 2);

        SkyLumeTheme.Palette palette = SkyLumeTheme.storage();
        graphics.fill(left, top, left + panelWidth, top + panelHeight, palette.panel);
        graphics.fill(left + 2, top + 2, left + panelWidth - 2, top + 20, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, top + 6, palette.highlight);
        graphics.text(font, Component.translatable("skylume.storage.overview_help"), left + 16, top + 50, palette.muted, false);

        List<StorageIndex.StoragePage> pages = StorageIndex.pagesMatching(query);
        // Ceiling division with at least one page, so an empty result still shows "1/1". For
        // example, 20 pages at 9 per grid page give 3.
        int totalPages = Math.max(1, (pages.size() + capacity - 1) / capacity);
        page = Math.max(0, Math.min(page, totalPages - 1));
        graphics.text(font, Component.literal((page + 1) + "/" + totalPages), left + panelWidth - 43, top + 50, palette.muted, false);

        for (PageCard card : visibleCards()) {
            StoragePageRenderer.renderCard(graphics, card.storagePage, query, card.x, card.y, mouseX, mouseY);
        }
        if (pages.isEmpty()) {
            graphics.centeredText(font, Component.translatable("skylume.storage.overlay_no_matches"), width / 2, top + 92, palette.text);
        }
    }

    /**
     * Places the cards of the current grid page left to right and then top to bottom. Position 4
     * of 9 lands in column 1 and row 1, at left+190 and top+184.
     */
    private List<PageCard> visibleCards() {
        int rows = Math.max(1, Math.min(3, (height - 118) / 116));
        int capacity = rows * COLUMNS;
        List<StorageIndex.StoragePage> pages = StorageIndex.pagesMatching(query);
        int totalPages = Math.max(1, (pages.size() + capacity - 1) / capacity);
        page = Math.max(0, Math.min(page, totalPages - 1));

        int panelWidth = 558;
        int panelHeight = rows * 116 + 82;
        int left = Math.max(8, (width - panelWidth) / 2);
        int top = Math.max(8, (height - panelHeight) / 2);
        int start = page * capacity;
        ArrayList<PageCard> cards = new ArrayList<>();
        for (int index = start; index < Math.min(start + capacity, pages.size()); index++) {
            int position = index - start;
            cards.add(new PageCard(
                    pages.get(index),
                    left + 12 + (position % COLUMNS) * 178,
                    top + 68 + (position / COLUMNS) * 116
            ));
        }
        return cards;
    }

    private int totalPages() {
        int rows = Math.max(1, Math.min(3, (height - 118) / 116));
        return Math.max(1, (StorageIndex.pagesMatching(query).size() + rows * COLUMNS - 1) / (rows * COLUMNS));
    }

    private int rows() {
        return Math.max(1, Math.min(3, (height - 118) / 116));
    }

    private int panelLeft() {
        return Math.max(8, (width - 558) / 2);
    }

    private int panelTop() {
        return Math.max(8, (height - (rows() * 116 + 82)) / 2);
    }

    private record PageCard(StorageIndex.StoragePage storagePage, int x, int y) {
    }
}
