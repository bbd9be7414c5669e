// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.ValueFormatter;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.function.DoubleFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Number slider over min..max. Values are snapped to min plus a whole number of steps and clamped
 * into the range; clicking or dragging picks the value under the pointer, the wheel moves one step.
 */
public class SliderController<T extends Number> implements Controller<T> {
    private final Option<T> option;
    private final double min;
    private final double max;
    private final double step;
    private final DoubleFunction<T> fromDouble;
    private final ValueFormatter<T> formatter;

    public SliderController(Option<T> option, double min, double max, double step, DoubleFunction<T> fromDouble,
                            ValueFormatter<T> formatter) {
        this.option = option;
        this.min = min;
        this.max = max;
        this.step = step;
        this.fromDouble = fromDouble;
        this.formatter = formatter;
    }

    @Override
    public Option<T> option() {
        return option;
    }

    @Override
    public Component formatValue() {
        return formatter.format(option.pendingValue());
    }

    public void setValue(double value) {
        double snapped = step > 0 ? min + Math.round((value - min) / step) * step : value;
        option.requestSet(fromDouble.apply(Math.max(min, Math.min(max, snapped))));
    }

    /** Position of the pending value in the range, 0..1. */
    public double fraction() {
        return max <= min ? 0 : (option.pendingValue().doubleValue() - min) / (max - min);
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new SliderElement(screen, widgetDimension);
    }

    private final class SliderElement extends ControllerWidget<SliderController<T>> {
        private boolean dragging;

        private SliderElement(YACLScreen screen, Dimension<Integer> dimension) {
            super(SliderController.this, screen, dimension);
        }

        private void setFromMouse(double mouseX) {
            Dimension<Integer> dimension = getDimension();
            setValue(min + (max - min) * (mouseX - dimension.x()) / Math.max(1, dimension.width()));
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (!isAvailable() || !isMouseOver(event.x(), event.y())) return false;
            dragging = true;
            setFromMouse(event.x());
            return true;
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
            if (!dragging) return false;
            setFromMouse(event.x());
            return true;
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            boolean wasDragging = dragging;
            dragging = false;
            return wasDragging;
        }

        /**
         * There are no arrow keys here; YACL's slider also steps with Left and Right when focused.
         */
        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            if (!isAvailable() || !isMouseOver(mouseX, mouseY) || verticalAmount == 0) return false;
            setValue(option.pendingValue().doubleValue() + Math.signum(verticalAmount) * step);
            return true;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            Dimension<Integer> dimension = getDimension();
            int thumbX = dimension.x() + (int) Math.round((dimension.width() - 4) * fraction());
            graphics.fill(thumbX, dimension.y(), thumbX + 4, dimension.y() + dimension.height(), 0xFFC0C0C0);
        }
    }
}
