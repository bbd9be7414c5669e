// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.YACLScreen;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Colour picker popup: a hue bar, plus an alpha bar below it when the controller allows alpha.
 * Clicking or dragging on a bar sets the pending colour; the hue bar gives a fully saturated,
 * full-brightness colour and keeps the alpha.
 */
public class ColorPickerWidget extends ControllerPopupWidget<ColorController> {
    private static final int SEGMENTS = 24;
    private boolean draggingHue;
    private boolean draggingAlpha;

    public ColorPickerWidget(ColorController control, YACLScreen screen, Dimension<Integer> dimension,
                             ColorController.ColorControllerElement entryWidget) {
        super(control, screen, dimension, entryWidget);
    }

    private int hueBarHeight() {
        Dimension<Integer> dimension = getDimension();
        return control.allowAlpha() ? dimension.height() * 2 / 3 : dimension.height();
    }

    private double fractionAt(double mouseX) {
        Dimension<Integer> dimension = getDimension();
        return Math.max(0, Math.min(1, (mouseX - dimension.x()) / Math.max(1, dimension.width())));
    }

    /**
     * Only hue and alpha can be picked here; YACL's picker also has a saturation and brightness
     * area.
     */
    private void pick(double mouseX) {
        Color current = control.option().pendingValue();
        if (draggingHue) {
            int rgb = Color.HSBtoRGB((float) fractionAt(mouseX), 1.0F, 1.0F) & 0xFFFFFF;
            control.option().requestSet(new Color(current.getAlpha() << 24 | rgb, true));
        } else if (draggingAlpha) {
            int alpha = (int) Math.round(fractionAt(mouseX) * 255);
            control.option().requestSet(new Color(alpha << 24 | current.getRGB() & 0xFFFFFF, true));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) return false;
        draggingHue = event.y() < getDimension().y() + hueBarHeight();
        draggingAlpha = !draggingHue;
        pick(event.x());
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (!draggingHue && !draggingAlpha) return false;
        pick(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean dragging = draggingHue || draggingAlpha;
        draggingHue = false;
        draggingAlpha = false;
        return dragging;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Dimension<Integer> dimension = getDimension();
        int hueBottom = dimension.y() + hueBarHeight();
        for (int i = 0; i < SEGMENTS; i++) {
            int left = dimension.x() + dimension.width() * i / SEGMENTS;
            int right = dimension.x() + dimension.width() * (i + 1) / SEGMENTS;
            graphics.fill(left, dimension.y(), right, hueBottom, Color.HSBtoRGB((float) i / SEGMENTS, 1.0F, 1.0F));
        }
        int argb = control.option().pendingValue().getRGB();
        if (control.allowAlpha()) {
            graphics.fill(dimension.x(), hueBottom, dimension.x() + dimension.width(), dimension.y() + dimension.height(), argb);
        }
        graphics.text(textRenderer(), control.formatValue(), dimension.x() + 2, dimension.y() + 2, 0xFFFFFFFF, true);
    }
}
