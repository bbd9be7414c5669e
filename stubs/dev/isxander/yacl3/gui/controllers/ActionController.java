// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.function.BiConsumer;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** The button of a ButtonOption: a click runs the option's action with the screen. */
public class ActionController implements Controller<BiConsumer<YACLScreen, ButtonOption>> {
    private final ButtonOption option;

    public ActionController(ButtonOption option) {
        this.option = option;
    }

    @Override
    public Option<BiConsumer<YACLScreen, ButtonOption>> option() {
        return option;
    }

    @Override
    public Component formatValue() {
        // When the option has no text this stub shows the literal word Execute, whereas YACL's
        // ActionController defaults to a translatable execute label.
        return option.text() != null ? option.text() : Component.literal("Execute");
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new ControllerWidget<ActionController>(this, screen, widgetDimension) {
            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                if (!isAvailable() || !isMouseOver(event.x(), event.y())) return false;
                option.action().accept(screen, option);
                return true;
            }
        };
    }
}
