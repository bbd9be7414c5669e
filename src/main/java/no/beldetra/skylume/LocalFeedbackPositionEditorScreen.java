/*
 * Full-screen editor for placing the local feedback notice. It has three buttons: toggle the
 * feature, reset the position, and close. The preview box, drawn by
 * LocalFeedbackOverlay.renderEditorPreview, can be dragged with the left button and resized by
 * scrolling while it is selected. Every change is written straight into localFeedbackLayout and
 * saved on toggle, reset, scroll, drag release and close. Each mouse event recomputes the bounds
 * from EDITOR_PREVIEW and the current screen size, so hit-testing always matches what is drawn.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class LocalFeedbackPositionEditorScreen extends Screen implements TooltipScrollOwnerScreen {
    private final Screen parent;
    /**
     * Starts selected, so scrolling resizes the preview at once without a click first.
     */
    private boolean selected = true;
    private boolean dragging;
    /**
     * The cursor's offset from the box's top-left at press time, kept so the box does not jump
     * under the cursor while dragging.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    public LocalFeedbackPositionEditorScreen(Screen parent) {
        super(Component.literal("Local Feedback Placement"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int width = Math.min(360, this.width - 24);
        int left = (this.width - width) / 2;
        int gap = 6;
        // Three equal buttons share the panel width minus 8 padding on each side and two gaps,
        // e.g. a 400-wide screen gives a 360 panel and buttons (360-16-12)/3 = 110 wide.
        int buttonWidth = (width - 16 - gap * 2) / 3;
        addRenderableWidget(Button.builder(feedbackToggleMessage(), button -> {
                    SkyLumeSettings settings = SkyLumeSettings.get();
                    settings.showLocalFeedback = !settings.showLocalFeedback;
                    SkyLumeSettings.save();
                    // Rebuilds the widgets so the toggle button's label reflects the new state.
                    rebuildWidgets();
                })
                .bounds(left + 8, 54, buttonWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Reset position"), button -> {
                    LocalFeedbackOverlay.resetEditorPosition();
                    SkyLumeSettings.save();
                })
                .bounds(left + 8 + buttonWidth + gap, 54, buttonWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(left + 8 + (buttonWidth + gap) * 2, 54, buttonWidth, 20)
                .build());
    }

    private Component feedbackToggleMessage() {
        return Component.literal("Feedback: " + (SkyLumeSettings.get().showLocalFeedback ? "ON" : "OFF"));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The buttons get the click first, so pressing one leaves the preview selection unchanged.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        LocalFeedbackOverlay.Bounds bounds = LocalFeedbackOverlay.bounds(LocalFeedbackOverlay.EDITOR_PREVIEW, width, height);
        // A click outside the box deselects it; any button inside selects it, but only the left
        // button starts a drag.
        selected = bounds.contains(event.x(), event.y());
        if (selected && event.button() == 0) {
            dragging = true;
            dragOffsetX = event.x() - bounds.x();
            dragOffsetY = event.y() - bounds.y();
            return true;
        }
        return selected;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (!dragging) {
            return super.mouseDragged(event, deltaX, deltaY);
        }

        LocalFeedbackOverlay.Bounds bounds = LocalFeedbackOverlay.bounds(LocalFeedbackOverlay.EDITOR_PREVIEW, width, height);
        // The new left and top come from the cursor minus the grab offset; setEditorPosition then
        // turns them into a clamped centre and top.
        int left = (int) Math.round(event.x() - dragOffsetX);
        int top = (int) Math.round(event.y() - dragOffsetY);
        LocalFeedbackOverlay.setEditorPosition(left, top, bounds.width(), width, height);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging) {
            // Saves once at release rather than on every drag step.
            dragging = false;
            SkyLumeSettings.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (selected && verticalAmount != 0.0) {
            SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().localFeedbackLayout;
            // Each scroll notch changes the scale by 0.05 in the direction of its sign, whatever
            // its size, clamped to 0.5–3.0, e.g. 1.0 becomes 1.05.
            layout.scale = Math.max(0.5F, Math.min(3.0F, layout.scale + (verticalAmount > 0.0 ? 0.05F : -0.05F)));
            SkyLumeSettings.save();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        graphics.fill(0, 0, width, height, 0xA0101420);
        int panelWidth = Math.min(360, width - 24);
        int left = (width - panelWidth) / 2;
        graphics.fill(left, 10, left + panelWidth, 82, palette.panel);
        graphics.fill(left + 2, 12, left + panelWidth - 2, 36, palette.header);
        // Drawn after the backdrop and panel fills so the buttons sit on top; the preview comes
        // last so it overlays everything.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(font, title, width / 2, 20, palette.highlight);
        graphics.centeredText(font, Component.literal("Drag the preview. Scroll while selected to resize it."), width / 2, 40, palette.muted);
        LocalFeedbackOverlay.renderEditorPreview(graphics, selected);
    }

    @Override
    public void onClose() {
        // Saves before returning to the parent screen, so the layout is persisted however the
        // editor is closed.
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }
}
