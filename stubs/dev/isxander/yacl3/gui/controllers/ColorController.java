// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.string.IStringController;
import dev.isxander.yacl3.gui.controllers.string.StringControllerElement;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Colour edited as hex text (#RRGGBB, or #AARRGGBB when alpha is allowed); the swatch at the
 * widget's right end opens a colour picker popup.
 */
public class ColorController implements IStringController<Color> {
    private final Option<Color> option;
    private final boolean allowAlpha;

    public ColorController(Option<Color> option, boolean allowAlpha) {
        this.option = option;
        this.allowAlpha = allowAlpha;
    }

    @Override
    public Option<Color> option() {
        return option;
    }

    public boolean allowAlpha() {
        return allowAlpha;
    }

    @Override
    public String getString() {
        int argb = option.pendingValue().getRGB();
        return allowAlpha ? String.format(Locale.ROOT, "#%08X", argb) : String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
    }

    @Override
    public boolean isInputValid(String input) {
        return input.matches("#?[0-9a-fA-F]{0," + (allowAlpha ? 8 : 6) + "}");
    }

    /** Six hex digits keep the current alpha; eight set it too. Anything else is ignored. */
    @Override
    public void setFromString(String value) {
        String hex = value.startsWith("#") ? value.substring(1) : value;
        if (hex.length() == 6) {
            int alpha = allowAlpha ? option.pendingValue().getAlpha() : 0xFF;
            option.requestSet(new Color(alpha << 24 | Integer.parseInt(hex, 16), true));
        } else if (hex.length() == 8 && allowAlpha) {
            option.requestSet(new Color((int) Long.parseLong(hex, 16), true));
        }
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new ColorControllerElement(this, screen, widgetDimension);
    }

    public static class ColorControllerElement extends StringControllerElement {
        private final ColorController colorController;

        public ColorControllerElement(ColorController control, YACLScreen screen, Dimension<Integer> dimension) {
            super(control, screen, dimension);
            this.colorController = control;
        }

        public ColorPickerWidget createColorPicker() {
            return new ColorPickerWidget(colorController, screen, getDimension(), this);
        }

        private boolean isOverSwatch(double mouseX, double mouseY) {
            Dimension<Integer> dimension = getDimension();
            return isMouseOver(mouseX, mouseY) && mouseX >= dimension.x() + dimension.width() - dimension.height();
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (isAvailable() && isOverSwatch(event.x(), event.y())) {
                unfocus();
                screen.addPopupControllerWidget(createColorPicker());
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            Dimension<Integer> dimension = getDimension();
            int right = dimension.x() + dimension.width();
            graphics.fill(right - dimension.height() + 2, dimension.y() + 2, right - 2, dimension.y() + dimension.height() - 2,
                    colorController.option().pendingValue().getRGB());
        }
    }
}
