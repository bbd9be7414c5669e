// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Shows a LabelOption's text, one drawn line per text line. */
public class LabelController implements Controller<Component> {
    private final Option<Component> option;

    public LabelController(Option<Component> option) {
        this.option = option;
    }

    @Override
    public Option<Component> option() {
        return option;
    }

    @Override
    public Component formatValue() {
        return option.pendingValue();
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new ControllerWidget<LabelController>(this, screen, widgetDimension) {
            @Override
            public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                String[] lines = formatValue().getString().split("\n");
                for (int i = 0; i < lines.length; i++) {
                    graphics.text(textRenderer(), Component.literal(lines[i]), getDimension().x(),
                            getDimension().y() + i * 10, 0xFFFFFFFF, false);
                }
            }
        };
    }
}
