// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers.string;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

/** Typed whole number; text that is not a number is ignored and numbers are clamped to min..max. */
public class IntegerFieldController implements IStringController<Integer> {
    private final Option<Integer> option;
    private final int min;
    private final int max;

    public IntegerFieldController(Option<Integer> option, int min, int max) {
        this.option = option;
        this.min = min;
        this.max = max;
    }

    @Override
    public Option<Integer> option() {
        return option;
    }

    @Override
    public String getString() {
        return String.valueOf(option.pendingValue());
    }

    @Override
    public boolean isInputValid(String input) {
        return input.matches("-?\\d{0,10}");
    }

    @Override
    public void setFromString(String value) {
        try {
            option.requestSet((int) Math.max(min, Math.min(max, Long.parseLong(value.trim()))));
        } catch (NumberFormatException ignored) {
            // An empty field or a lone minus sign keeps the previous value.
        }
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new StringControllerElement(this, screen, widgetDimension);
    }
}
