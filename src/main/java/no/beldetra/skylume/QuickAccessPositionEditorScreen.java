package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition;

/**
 * The player inventory with every quick-access button shown, enabled or not, for arranging them.
 * A click selects the button under the mouse and dragging moves it; scrolling over the selected
 * button resizes it. The control strip at the bottom resets all positions or returns to the
 * parent. Clicks never reach the inventory slots, so arranging never moves items.
 */
public final class QuickAccessPositionEditorScreen extends InventoryScreen {
    /**
     * Two 100-wide buttons, a 6 gap and 4 padding on each side give a strip 214 wide and 28 tall
     * (20 + 2 × 4).
     */
    private static final int CONTROL_WIDTH = 100;
    private static final int CONTROL_GAP = 6;
    private static final int CONTROL_PADDING = 4;
    private static final float SCALE_STEP = 0.1F;

    private final Screen parent;
    private String selectedId;
    private boolean dragging;
    private double dragOffsetX;
    private double dragOffsetY;

    public QuickAccessPositionEditorScreen(Screen parent, LocalPlayer player) {
        super(player);
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        int left = controlLeft() + CONTROL_PADDING;
        int top = controlTop() + CONTROL_PADDING;
        addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.arrange.reset"), button -> {
            QuickAccessOverlay.resetPositions();
            SkyLumeSettings.save();
        }).bounds(left, top, CONTROL_WIDTH, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + CONTROL_WIDTH + CONTROL_GAP, top, CONTROL_WIDTH, 20).build());
    }

    /** True inside the control strip, which the overlay keeps free of other mods' widgets. */
    public boolean controlsContain(double mouseX, double mouseY) {
        QuickAccessOverlay.ReiArea area = controlExclusionArea();
        // The right and bottom edges are exclusive, so a point on them is outside the strip.
        return mouseX >= area.x() && mouseX < area.x() + area.width()
                && mouseY >= area.y() && mouseY < area.y() + area.height();
    }

    public QuickAccessOverlay.ReiArea controlExclusionArea() {
        return new QuickAccessOverlay.ReiArea(controlLeft(), controlTop(),
                CONTROL_WIDTH * 2 + CONTROL_GAP + CONTROL_PADDING * 2, 20 + CONTROL_PADDING * 2);
    }

    public boolean isSelected(String id) {
        return id != null && id.equals(selectedId);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The Reset and Done widgets get the click first, before any quick-access button is
        // hit-tested.
        for (GuiEventListener child : children()) {
            if (child.mouseClicked(event, doubleClick)) {
                return true;
            }
        }
        // Disabled buttons are included, since the editor shows and moves them too. A click on
        // empty space clears the selection.
        QuickAccessButtonDefinition button = QuickAccessOverlay.buttonAt(this, event.x(), event.y(), true);
        // Any mouse button changes the selection, but only the left button starts a drag.
        selectedId = button == null ? null : button.id;
        if (button != null && event.button() == 0) {
            // The grab offset keeps the button from jumping so its corner sits under the cursor.
            QuickAccessOverlay.Bounds bounds = QuickAccessOverlay.bounds(button, this);
            dragging = true;
            dragOffsetX = event.x() - bounds.x();
            dragOffsetY = event.y() - bounds.y();
        }
        // The click is always consumed and super is never called, so the inventory never picks up
        // or moves an item.
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        QuickAccessButtonDefinition button = QuickAccessOverlay.find(selectedId);
        // With no drag in progress the inventory handles the drag as usual.
        if (!dragging || button == null) {
            return super.mouseDragged(event, deltaX, deltaY);
        }
        // The overlay clamps the position to the screen and stores it relative to the inventory.
        // It is saved on release, not on every move.
        QuickAccessOverlay.setInventoryPosition(button, this, (int) Math.round(event.x() - dragOffsetX),
                (int) Math.round(event.y() - dragOffsetY));
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging) {
            dragging = false;
            // One save per drag, when the button is let go.
            SkyLumeSettings.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        QuickAccessButtonDefinition button = QuickAccessOverlay.find(selectedId);
        // Scrolling resizes only when the pointer is over the selected button; anywhere else the
        // inventory gets the wheel.
        if (button == null || verticalAmount == 0 || QuickAccessOverlay.buttonAt(this, mouseX, mouseY, true) != button) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // One notch changes the scale by 0.1 within 0.5..3, the range the definition keeps.
        float next = button.scale + (verticalAmount > 0 ? SCALE_STEP : -SCALE_STEP);
        // Rounding to tenths stops float steps from drifting. For example 2.95 + 0.1 = 3.05 is
        // clamped to 3.0, and 0.5 − 0.1 stays 0.5.
        button.scale = Math.round(Math.max(0.5F, Math.min(3.0F, next)) * 10.0F) / 10.0F;
        SkyLumeSettings.save();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.QUICK_ACCESS);
        QuickAccessOverlay.ReiArea area = controlExclusionArea();
        // The panel is filled before super draws the screen and widgets, so the buttons appear on
        // top of it.
        graphics.fill(area.x(), area.y(), area.x() + area.width(), area.y() + area.height(), palette.panel);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, Component.translatable("skylume.quick_access.arrange.help"), width / 2, 6,
                palette.highlight);
    }

    @Override
    public void onClose() {
        // Saves before returning, so a change that was not saved yet (such as a drag cut short by
        // closing) is stored.
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    private int controlLeft() {
        // Centred horizontally: with width 480 the strip starts at (480 − 214) / 2 = 133.
        return (width - (CONTROL_WIDTH * 2 + CONTROL_GAP + CONTROL_PADDING * 2)) / 2;
    }

    private int controlTop() {
        // The strip's bottom sits 4 px above the window bottom: with height 270 the top is 270 −
        // 28 − 4 = 238.
        return height - 20 - CONTROL_PADDING * 2 - 4;
    }
}
