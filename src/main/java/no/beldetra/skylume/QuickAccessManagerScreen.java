/*
 * Shows a scrollable list of the saved quick access button definitions, with a row for each
 * visible definition and footer buttons to add, arrange and close. Each row has an on/off toggle,
 * a name button that opens the edit screen for that definition's id, and a delete button. Every
 * change writes the shared settings through SkyLumeSettings.save() and then calls
 * rebuildWidgets(), so init() recreates all widgets from the current list and scroll offset. Wheel
 * and scrollbar input only move the scroll field and rebuild, while extractRenderState draws the
 * panel and each row's icon using the same row spacing as init().
 */
package no.beldetra.skylume;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition;

public final class QuickAccessManagerScreen extends Screen implements TooltipScrollOwnerScreen {
    /**
     * Shared by init, rendering and visibleRows: buttons sit at 88 + i*27 and icons at 90 + i*27,
     * so each icon starts 2 px below its row's buttons.
     */
    private static final int ROW_HEIGHT = 27;
    private final Screen parent;
    /**
     * Index of the first definition shown; every writer clamps it to 0..size - visibleRows().
     */
    private int scroll;
    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();

    public QuickAccessManagerScreen(Screen parent) {
        super(Component.translatable("skylume.quick_access.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        int panelWidth = Math.min(680, this.width - 24);
        int left = (this.width - panelWidth) / 2;
        int contentLeft = left + 14;
        int contentWidth = panelWidth - 28;
        int visible = visibleRows();
        // Deleting definitions or shrinking the window can leave scroll past the end, so it is
        // clamped on every rebuild; for example 10 definitions and 6 visible rows give a maximum
        // of 4, and a scroll of 5 becomes 4.
        int maximumScroll = Math.max(0, settings.quickAccessButtons.size() - visible);
        scroll = Math.max(0, Math.min(maximumScroll, scroll));

        addRenderableWidget(Button.builder(Component.translatable(
                "skylume.quick_access.enabled", settings.quickAccessEnabled ? "ON" : "OFF"), button -> {
            settings.quickAccessEnabled = !settings.quickAccessEnabled;
            SkyLumeSettings.save();
            rebuildWidgets();
        }).tooltip(SkyLumeHelp.named("quick_access.enabled")).bounds(contentLeft, 60, contentWidth, 20).build());

        List<QuickAccessButtonDefinition> buttons = settings.quickAccessButtons;
        // Fewer definitions than rows ends the loop early through the break below.
        for (int visibleIndex = 0; visibleIndex < visible; visibleIndex++) {
            int index = scroll + visibleIndex;
            if (index >= buttons.size()) {
                break;
            }
            QuickAccessButtonDefinition definition = buttons.get(index);
            int y = 88 + visibleIndex * ROW_HEIGHT;
            int toggleWidth = 72;
            int deleteWidth = 66;
            addRenderableWidget(Button.builder(Component.literal(definition.enabled ? "ON" : "OFF"), button -> {
                definition.enabled = !definition.enabled;
                SkyLumeSettings.save();
                rebuildWidgets();
            }).tooltip(SkyLumeHelp.named("quick_access.button_enabled"))
                    .bounds(contentLeft, y, toggleWidth, 20).build());

            // Width is contentWidth - 171, leaving a 25 px gap after the toggle where
            // extractRenderState draws the icon (at +77) and 8 px before the delete button.
            addRenderableWidget(Button.builder(Component.literal(definition.name),
                            button -> minecraft.setScreen(new QuickAccessButtonEditScreen(this, definition.id)))
                    .tooltip(SkyLumeHelp.named("quick_access.edit"))
                    .bounds(contentLeft + toggleWidth + 25, y, contentWidth - toggleWidth - deleteWidth - 33, 20)
                    .build());

            addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.delete"), button -> {
                // Removal matches by id, not by position, so every definition sharing this id is
                // removed.
                settings.quickAccessButtons.removeIf(candidate -> candidate.id.equals(definition.id));
                SkyLumeSettings.save();
                rebuildWidgets();
            }).tooltip(SkyLumeHelp.named("quick_access.delete"))
                    .bounds(contentLeft + contentWidth - deleteWidth, y, deleteWidth, 20).build());
        }

        int footerY = this.height - 37;
        int gap = 6;
        // Three equal buttons with two 6 px gaps; the Done button takes whatever remains, so with
        // contentWidth 652 the first two are 213 px and Done is 214 px.
        int footerWidth = (contentWidth - gap * 2) / 3;
        addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.add"),
                        button -> minecraft.setScreen(new QuickAccessButtonEditScreen(this, null)))
                .tooltip(SkyLumeHelp.named("quick_access.add")).bounds(contentLeft, footerY, footerWidth, 20).build());
        Button arrangeButton = addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.arrange"),
                        button -> openPositionEditor())
                .tooltip(SkyLumeHelp.named("quick_access.arrange"))
                .bounds(contentLeft + footerWidth + gap, footerY, footerWidth, 20).build());
        // Disabled without a player or with no definitions; openPositionEditor repeats the same
        // check before opening.
        arrangeButton.active = minecraft.player != null && !settings.quickAccessButtons.isEmpty();
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .tooltip(SkyLumeHelp.named("done"))
                .bounds(contentLeft + (footerWidth + gap) * 2, footerY, contentWidth - (footerWidth + gap) * 2, 20)
                .build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only wheel movement over the list band (y from 83 up to height - 44) scrolls; elsewhere
        // the event goes to super. Wheel down (negative amount) moves one row forward.
        if (verticalAmount != 0.0 && !(mouseY < 83) && !(mouseY >= this.height - 44)) {
            int maximumScroll = Math.max(0, SkyLumeSettings.get().quickAccessButtons.size() - visibleRows());
            int next = Math.max(0, Math.min(maximumScroll, scroll + (verticalAmount < 0 ? 1 : -1)));
            // The event is still consumed at either end of the list, without a rebuild.
            if (next == scroll) {
                return true;
            }
            scroll = next;
            rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The scrollbar is reconfigured before each click and drag so its geometry, value and
        // maximum match the current window size, list and scroll.
        configureScrollbar();
        return scrollbar.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        configureScrollbar();
        return scrollbar.mouseDragged(event) || super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return scrollbar.mouseReleased(event) || super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.QUICK_ACCESS);
        int panelWidth = Math.min(680, this.width - 24);
        int left = (this.width - panelWidth) / 2;
        // Panel and header are filled before super draws the widgets so the buttons appear on top.
        graphics.fill(left, 14, left + panelWidth, this.height - 10, palette.panel);
        graphics.fill(left + 2, 16, left + panelWidth - 2, 43, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        configureScrollbar();
        scrollbar.extractRenderState(graphics);
        graphics.centeredText(this.font, this.title, this.width / 2, 24, palette.highlight);
        graphics.centeredText(this.font, Component.translatable("skylume.quick_access.help"),
                this.width / 2, 45, palette.muted);
        List<QuickAccessButtonDefinition> buttons = SkyLumeSettings.get().quickAccessButtons;
        // An empty list shows only the message and skips the icon loop.
        if (buttons.isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("skylume.quick_access.empty"),
                    this.width / 2, this.height / 2, palette.muted);
            return;
        }
        for (int visibleIndex = 0; visibleIndex < visibleRows(); visibleIndex++) {
            int index = scroll + visibleIndex;
            if (index >= buttons.size()) {
                break;
            }
            QuickAccessButtonDefinition definition = buttons.get(index);
            int contentLeft = left + 14;
            int y = 90 + visibleIndex * ROW_HEIGHT;
            // Icon goes into the gap left between the toggle and the name button.
            graphics.item(QuickAccessOverlay.iconFor(definition), contentLeft + 77, y);
        }
    }

    private int visibleRows() {
        // Leaves 142 px for header and footer; height 300 gives (300 - 142) / 27 = 5 rows, and at
        // least one row is always reported.
        return Math.max(1, (this.height - 142) / ROW_HEIGHT);
    }

    private void configureScrollbar() {
        int panelWidth = Math.min(680, this.width - 24);
        int maximum = Math.max(0, SkyLumeSettings.get().quickAccessButtons.size() - visibleRows());
        // Track sits 10 px inside the panel's right edge, from y 86 with height - 132 px of
        // length; the content total is at least the visible row count, so the thumb fills the
        // track when everything fits.
        scrollbar.configure((this.width + panelWidth) / 2 - 10, 86, 5,
                Math.max(1, this.height - 132), scroll, maximum, visibleRows(),
                Math.max(visibleRows(), SkyLumeSettings.get().quickAccessButtons.size()),
                value -> {
                    // The scrollbar reports a double value; it is rounded to a row and widgets are
                    // rebuilt only when the row actually changes.
                    int next = (int) Math.round(value);
                    if (next != scroll) {
                        scroll = next;
                        rebuildWidgets();
                    }
                });
    }

    private void openPositionEditor() {
        if (minecraft.player == null || SkyLumeSettings.get().quickAccessButtons.isEmpty()) {
            return;
        }
        minecraft.setScreen(new QuickAccessPositionEditorScreen(this, minecraft.player));
    }

    @Override
    public void onClose() {
        // Settings are saved once more on leaving, then the parent screen is restored.
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }
}
