// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** On/off controller; a click on its widget flips the pending value. */
public class BooleanController implements Controller<Boolean> {
    private final Option<Boolean> option;

    public BooleanController(Option<Boolean> option) {
        this.option = option;
    }

    @Override
    public Option<Boolean> option() {
        return option;
    }

    @Override
    public Component formatValue() {
        // This stub shows plain English On and Off, whereas YACL's default boolean formatter uses
        // Minecraft's translated option on/off text.
        return Component.literal(Boolean.TRUE.equals(option.pendingValue()) ? "On" : "Off");
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new BooleanControllerElement(this, screen, widgetDimension);
    }

    public static class BooleanControllerElement extends ControllerWidget<BooleanController> {
        public BooleanControllerElement(BooleanController control, YACLScreen screen, Dimension<Integer> dimension) {
            super(control, screen, dimension);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (!isAvailable() || !isMouseOver(event.x(), event.y())) return false;
            control.option().requestSet(!Boolean.TRUE.equals(control.option().pendingValue()));
            return true;
        }
    }
}
