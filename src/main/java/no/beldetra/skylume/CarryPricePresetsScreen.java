/*
 * Lets the player set a locally stored price per completed boss for each carry service. A button
 * toggles a dropdown that shows nine services at a time with a scrollbar. Picking a row makes that
 * service the default and rebuilds the widgets, so the button label and price field follow the
 * choice. Save Price parses the field, and Reset writes the service's starter price. The mouse
 * handlers route clicks, drags and wheel steps to the open dropdown before the normal widgets.
 * Settings are written to disk when the screen closes.
 */
package no.beldetra.skylume;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.carry.CarryServicePreset;

public final class CarryPricePresetsScreen extends Screen implements TooltipScrollOwnerScreen {
    private static final int ROW_HEIGHT = 20;
    /**
     * With 20-pixel rows the dropdown is 180 pixels tall.
     */
    private static final int VISIBLE_ROWS = 9;

    private final Screen parent;
    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();
    private CarryServicePreset selected;
    private EditBox price;
    private boolean dropdownOpen;
    private int dropdownScroll;
    /**
     * Feedback line under the price field; each action replaces it.
     */
    private Component status = Component.literal("Choose a service and save its local price.");

    public CarryPricePresetsScreen(Screen parent) {
        super(Component.literal("Carry Price Presets"));
        this.parent = parent;
        selected = CarryServicePreset.parse(SkyLumeSettings.get().carryDefaultService);
    }

    @Override
    protected void init() {
        // Also run by rebuildWidgets, which is how the button label and price field pick up a
        // newly selected service.
        Layout layout = layout();
        addRenderableWidget(Button.builder(Component.literal("Service: " + selected.label() + "  ▾"),
                        button -> dropdownOpen = !dropdownOpen)
                .bounds(layout.left + 18, layout.top + 54, layout.width - 36, 20).build());
        price = addRenderableWidget(new EditBox(font, layout.left + 18, layout.top + 101,
                layout.width - 36, 20, Component.literal("Price per boss")));
        // At most 18 characters, so at most 18 digits reach Long.parseLong and the value always
        // fits in a long.
        price.setMaxLength(18);
        loadSelectedPrice();

        // Three buttons share the inner width minus two 4-pixel gaps. Example: width 520 gives 158
        // each. The Done button takes whatever is left up to the right margin, which absorbs
        // rounding.
        int buttonWidth = Math.max(1, (layout.width - 44) / 3);
        addRenderableWidget(Button.builder(Component.literal("Save Price"), button -> savePrice())
                .bounds(layout.left + 18, layout.bottom - 34, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Reset Starter Price"), button -> {
                    SkyLumeSettings.saveCarryPricePreset(selected.slayerType(), selected.slayerTier(),
                            selected.starterPrice());
                    loadSelectedPrice();
                    status = Component.literal("Starter price restored. You can edit it at any time.");
                })
                .bounds(layout.left + 22 + buttonWidth, layout.bottom - 34, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(layout.left + 26 + buttonWidth * 2, layout.bottom - 34,
                        layout.right - 18 - (layout.left + 26 + buttonWidth * 2), 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Layout layout = layout();
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.CARRY);
        graphics.fill(layout.left, layout.top, layout.right, layout.bottom, palette.panel);
        graphics.fill(layout.left + 2, layout.top + 2, layout.right - 2, layout.top + 38, palette.header);
        // The panel is filled before the widgets are drawn and the dropdown after them, so the
        // list overlays the price field.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, Component.literal("Carry Price Presets"), layout.left + 14, layout.top + 11,
                palette.highlight, true);
        graphics.text(font, Component.literal("Service"), layout.left + 18, layout.top + 43,
                palette.text, false);
        graphics.text(font, Component.literal("Price per completed boss"), layout.left + 18, layout.top + 89,
                palette.text, false);
        graphics.text(font, status, layout.left + 18, layout.top + 132, palette.muted, false);
        graphics.text(font, Component.literal("Starter prices are local examples, not live market prices."),
                layout.left + 18, layout.top + 149, palette.muted, false);
        if (dropdownOpen) renderDropdown(graphics, layout, palette, mouseX, mouseY);
    }

    private void renderDropdown(GuiGraphicsExtractor graphics, Layout layout, SkyLumeTheme.Palette palette,
                                int mouseX, int mouseY) {
        int left = layout.left + 18;
        int top = layout.top + 75;
        int right = layout.right - 18;
        int bottom = top + ROW_HEIGHT * VISIBLE_ROWS;
        graphics.fill(left - 1, top - 1, right + 1, bottom + 1, palette.accent);
        graphics.fill(left, top, right, bottom, palette.panel);
        List<CarryServicePreset> values = CarryServicePreset.ordered();
        // Clamped each frame so a stale offset cannot index past the list.
        dropdownScroll = clampDropdownScroll(dropdownScroll);
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = dropdownScroll + row;
            if (index >= values.size()) break;
            CarryServicePreset preset = values.get(index);
            int y = top + row * ROW_HEIGHT;
            // The rightmost 9 pixels are left to the scrollbar.
            boolean hovered = mouseX >= left && mouseX < right - 9
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (preset == selected || hovered) {
                graphics.fill(left + 1, y + 1, right - 9,
                        y + ROW_HEIGHT - 1, preset == selected ? palette.header : palette.slot);
            }
            graphics.text(font, Component.literal(preset.label()), left + 7, y + 6,
                    preset == selected ? palette.highlight : palette.text, false);
            // formatCoins shows negative stored prices as zero.
            graphics.text(font, Component.literal(formatCoins(SkyLumeSettings.carryPricePreset(
                            preset.slayerType(), preset.slayerTier()))),
                    right - 82, y + 6, palette.muted, false);
        }
        // Configured before drawing so the thumb matches the current offset.
        configureScrollbar(layout);
        scrollbar.extractRenderState(graphics);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Scrollbar hits win over row clicks; any click outside the rows closes the dropdown and,
        // unless it lands on the service button, is then passed on to the widgets.
        if (dropdownOpen) {
            Layout layout = layout();
            configureScrollbar(layout);
            if (scrollbar.mouseClicked(click)) return true;
            int left = layout.left + 18;
            int top = layout.top + 75;
            int right = layout.right - 18;
            int bottom = top + ROW_HEIGHT * VISIBLE_ROWS;
            if (click.button() == 0 && click.x() >= left && click.x() < right - 9
                    && click.y() >= top && click.y() < bottom) {
                // Example: a click 45 pixels below the top with offset 2 hits row 45/20 = 2, so
                // index 4.
                int index = dropdownScroll + (int) ((click.y() - top) / (double) ROW_HEIGHT);
                List<CarryServicePreset> values = CarryServicePreset.ordered();
                if (index >= 0 && index < values.size()) {
                    selected = values.get(index);
                    // Changes only the in-memory settings; onClose writes them to disk.
                    SkyLumeSettings.get().carryDefaultService = selected.name();
                    // Rebuilding relabels the service button and loads the price of the new selection.
                    rebuildWidgets();
                    dropdownOpen = false;
                    status = Component.literal("Selected " + selected.label() + ".");
                }
                return true;
            }
            dropdownOpen = false;
            // These are the service button's bounds. Consuming the click here stops the button
            // from reopening the dropdown it just closed.
            if (click.x() >= left && click.x() < right
                    && click.y() >= layout.top + 54 && click.y() < layout.top + 74) return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (dropdownOpen) {
            configureScrollbar(layout());
            if (scrollbar.mouseDragged(click)) return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Forwarded whether or not the dropdown is open, so the scrollbar can finish a drag that
        // started while it was open.
        if (scrollbar.mouseReleased(click)) return true;
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (dropdownOpen && verticalAmount != 0.0) {
            // Each wheel step moves one row. A positive (upward) amount moves toward the top, and
            // the clamp keeps the offset at 0 or above and no further than the last full page.
            dropdownScroll = clampDropdownScroll(dropdownScroll + (verticalAmount > 0.0 ? -1 : 1));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    private void savePrice() {
        // Accepts "1,500,000" or "1_500_000" as 1500000. Negative or non-numeric input only shows
        // the error and leaves the saved price unchanged.
        String normalized = price.getValue().replace(",", "").replace("_", "").trim();
        try {
            long coins = Long.parseLong(normalized);
            if (coins < 0) throw new NumberFormatException("negative");
            SkyLumeSettings.saveCarryPricePreset(selected.slayerType(), selected.slayerTier(), coins);
            status = Component.literal(selected.label() + " saved at " + formatCoins(coins) + ".");
        } catch (NumberFormatException ignored) {
            status = Component.literal("Enter a whole, non-negative coin amount.");
        }
    }

    private void loadSelectedPrice() {
        // Null until init creates the field; init calls this again once it exists.
        if (price != null) {
            price.setValue(Long.toString(SkyLumeSettings.carryPricePreset(selected.slayerType(),
                    selected.slayerTier())));
        }
    }

    private void configureScrollbar(Layout layout) {
        // Highest offset is the service count minus the visible rows, never below zero.
        int maximum = Math.max(0, CarryServicePreset.values().length - VISIBLE_ROWS);
        // Track at 27 pixels from the right edge and 176 tall. Dragging reports a double that is
        // rounded and clamped into the offset.
        scrollbar.configure(layout.right - 27, layout.top + 77, 6, 176,
                dropdownScroll, maximum, VISIBLE_ROWS, CarryServicePreset.values().length,
                value -> dropdownScroll = clampDropdownScroll((int) Math.round(value)));
    }

    private int clampDropdownScroll(int value) {
        return Math.max(0, Math.min(Math.max(0, CarryServicePreset.values().length - VISIBLE_ROWS), value));
    }

    private Layout layout() {
        // Panel width is clamped to 300–520 and height to 220–300, with a 12-pixel margin when
        // there is room. Example: a 400×250 window gives 376×226 at (12, 12). Windows narrower
        // than 300 get a negative left edge.
        int width = Math.min(520, Math.max(300, this.width - 24));
        int height = Math.min(300, Math.max(220, this.height - 24));
        int left = (this.width - width) / 2;
        int top = (this.height - height) / 2;
        return new Layout(left, top, left + width, top + height, width);
    }

    private static String formatCoins(long coins) {
        // Locale.ROOT groups with commas, so 1500000 becomes "1,500,000 coins".
        return String.format(Locale.ROOT, "%,d coins", Math.max(0L, coins));
    }

    private record Layout(int left, int top, int right, int bottom, int width) {
    }
}
