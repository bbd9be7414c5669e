// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers.dropdown;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.ValueFormatter;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.string.IStringController;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * Enum edited as text with a dropdown of the constants' formatted names that contain the typed
 * text.
 */
public class EnumDropdownController<E extends Enum<E>> implements IStringController<E> {
    private final Option<E> option;
    private final ValueFormatter<E> formatter;
    private final E[] values;

    public EnumDropdownController(Option<E> option, ValueFormatter<E> formatter) {
        this.option = option;
        this.formatter = formatter;
        this.values = option.pendingValue().getDeclaringClass().getEnumConstants();
    }

    @Override
    public Option<E> option() {
        return option;
    }

    private String name(E value) {
        return formatter.format(value).getString();
    }

    @Override
    public String getString() {
        return name(option.pendingValue());
    }

    /** Selects the constant whose name equals the text (ignoring case), else the first one containing it. */
    @Override
    public void setFromString(String value) {
        String text = value.trim();
        Arrays.stream(values).filter(constant -> name(constant).equalsIgnoreCase(text)).findFirst()
                .or(() -> Arrays.stream(values).filter(constant -> matches(constant, text)).findFirst())
                .ifPresent(option::requestSet);
    }

    private boolean matches(E constant, String text) {
        return name(constant).toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    /** Names of the constants containing the text, ignoring case; blank text gives them all. */
    public Stream<String> getValidEnumConstants(String value) {
        return Arrays.stream(values).filter(constant -> matches(constant, value)).map(this::name);
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new EnumDropdownControllerElement<>(this, screen, widgetDimension);
    }
}
