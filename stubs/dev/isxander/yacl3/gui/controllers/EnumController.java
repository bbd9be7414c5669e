// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.ValueFormatter;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.Arrays;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Cycling enum controller: a click steps to the next constant, a right click to the previous one. */
public class EnumController<E extends Enum<E>> implements Controller<E> {
    private final Option<E> option;
    private final ValueFormatter<E> formatter;
    private final E[] values;

    public EnumController(Option<E> option, ValueFormatter<E> formatter, E[] values) {
        this.option = option;
        this.formatter = formatter;
        this.values = values;
    }

    @Override
    public Option<E> option() {
        return option;
    }

    @Override
    public Component formatValue() {
        return formatter.format(option.pendingValue());
    }

    /** Moves the pending value by the given number of constants, wrapping around. */
    public void cycle(int direction) {
        int index = Arrays.asList(values).indexOf(option.pendingValue());
        option.requestSet(values[Math.floorMod(index + direction, values.length)]);
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new ControllerWidget<EnumController<E>>(this, screen, widgetDimension) {
            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                if (!isAvailable() || !isMouseOver(event.x(), event.y())) return false;
                control.cycle(event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? -1 : 1);
                return true;
            }
        };
    }
}
