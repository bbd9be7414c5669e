/*
 * Screen for placing and resizing the chat popup, drawing the sample card through
 * ChatPopupOverlay.renderEditorPreview. A left press on the card starts a drag that writes its new
 * position into the shared popup layout, and the wheel changes that layout's scale while the card
 * is selected. Settings are saved on button actions, wheel steps, drag release and close, and
 * closing returns to the parent screen.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ChatPopupPositionEditorScreen extends SkyLumeScreen implements TooltipScrollOwnerScreen {
    private final Screen parent;
    /**
     * Starts selected so wheel resizing works before any click.
     */
    private boolean selected = true;
    private boolean dragging;
    /**
     * Distance from the card's top-left corner to the grab point, keeping that point under the
     * pointer while dragging.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    public ChatPopupPositionEditorScreen(Screen parent) {
        super(Component.literal("Chat Popup Placement"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(360, this.width - 24);
        int left = (this.width - panelWidth) / 2;
        int gap = 6;
        // Three equal buttons with two gaps inside 8-pixel padding: a 360 panel gives (360 - 16 -
        // 12) / 3 = 110.
        int buttonWidth = (panelWidth - 16 - gap * 2) / 3;
        addRenderableWidget(SkyLumeButton.builder(toggleMessage(), button -> {
            SkyLumeSettings config = SkyLumeSettings.get();
            config.chatPopupsEnabled = !config.chatPopupsEnabled;
            SkyLumeSettings.save();
            // Rebuilding the widgets refreshes the toggle's ON/OFF label.
            rebuildWidgets();
        }).bounds(left + 8, 54, buttonWidth, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.literal("Reset position"), button -> {
            ChatPopupOverlay.resetEditorPosition();
            SkyLumeSettings.save();
        }).bounds(left + 8 + buttonWidth + gap, 54, buttonWidth, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.literal("Done"), button -> onClose())
                .bounds(left + 8 + (buttonWidth + gap) * 2, 54, buttonWidth, 20).build());
    }

    private Component toggleMessage() {
        return Component.literal("Popups: " + (SkyLumeSettings.get().chatPopupsEnabled ? "ON" : "OFF"));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons get the click first; a click that lands elsewhere deselects the card.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        ChatPopupOverlay.Bounds bounds = ChatPopupOverlay.bounds(width, height);
        selected = bounds.contains(event.x(), event.y());
        // Only the left button starts a drag; other buttons on the card just select it.
        if (selected && event.button() == 0) {
            dragging = true;
            dragOffsetX = event.x() - bounds.x();
            dragOffsetY = event.y() - bounds.y();
            return true;
        }
        return selected;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double horizontalAmount, double verticalAmount) {
        if (!dragging) {
            return super.mouseDragged(event, horizontalAmount, verticalAmount);
        }
        // The bounds are re-read so the current scaled width is used to turn the new left edge
        // into a centre.
        ChatPopupOverlay.Bounds bounds = ChatPopupOverlay.bounds(width, height);
        ChatPopupOverlay.setEditorPosition((int) Math.round(event.x() - dragOffsetX),
                (int) Math.round(event.y() - dragOffsetY), bounds.width(), width, height);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging) {
            dragging = false;
            // Saves once at the end of the drag rather than on every move.
            SkyLumeSettings.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (selected && verticalAmount != 0) {
            SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().chatPopupLayout;
            // Each notch changes the scale by 0.05, clamped to 0.5..3.0, so 2.98 plus a step gives
            // 3.0.
            layout.scale = Math.max(0.5F, Math.min(3.0F, layout.scale + (verticalAmount > 0 ? 0.05F : -0.05F)));
            SkyLumeSettings.save();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        graphics.fill(0, 0, width, height, 0xA0101420);
        int panelWidth = Math.min(360, width - 24);
        int left = (width - panelWidth) / 2;
        graphics.fill(left, 10, left + panelWidth, 82, palette.panel);
        graphics.fill(left + 2, 12, left + panelWidth - 2, 36, palette.header);
        // Panels are filled before the widgets, and the preview is drawn last so it sits on top of
        // both.
        super.extractRenderState(graphics, mouseX, mouseY, deltaTicks);
        graphics.centeredText(font, title, width / 2, 20, palette.highlight);
        graphics.centeredText(font, Component.literal("Drag the preview. Scroll while selected to resize it."), width / 2, 40, palette.muted);
        ChatPopupOverlay.renderEditorPreview(graphics, selected);
    }

    @Override
    public void onClose() {
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }
}
