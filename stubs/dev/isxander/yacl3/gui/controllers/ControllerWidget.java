// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A controller's widget: a box showing the controller's formatted value. Search matches the
 * value text.
 */
public abstract class ControllerWidget<T extends Controller<?>> extends AbstractWidget {
    protected final T control;
    protected final YACLScreen screen;

    protected ControllerWidget(T control, YACLScreen screen, Dimension<Integer> dimension) {
        super(dimension);
        this.control = control;
        this.screen = screen;
    }

    public boolean isAvailable() {
        return control.option().available();
    }

    /** Host hook: the option's name and shown value, as the console host lists this widget. */
    public String hostLabel() {
        return control.option().name().getString() + ": " + control.formatValue().getString();
    }

    protected Component getValueText() {
        return control.formatValue();
    }

    protected Font textRenderer() {
        return Minecraft.getInstance().font;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Dimension<Integer> dimension = getDimension();
        graphics.fill(dimension.x(), dimension.y(), dimension.x() + dimension.width(), dimension.y() + dimension.height(),
                isMouseOver(mouseX, mouseY) ? 0x60FFFFFF : 0x40000000);
        graphics.centeredText(textRenderer(), getValueText(), dimension.x() + dimension.width() / 2,
                dimension.y() + (dimension.height() - 8) / 2, isAvailable() ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    public boolean matchesSearch(String query) {
        return control.formatValue().getString().toLowerCase(Locale.ROOT).contains(query);
    }
}
