// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.controllers.EnumController;

import net.minecraft.network.chat.Component;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private final Option<E> option;
    private Class<E> enumClass;
    /**
     * Defaults to the constant's name(); the library's default formatter shows a NameableEnum's
     * own display name instead.
     */
    private ValueFormatter<E> formatter = value -> Component.literal(value.name());

    private EnumControllerBuilder(Option<E> option) {
        this.option = option;
    }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>(option);
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public EnumControllerBuilder<E> formatValue(ValueFormatter<E> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public Controller<E> build() {
        return new EnumController<>(option, formatter, enumClass.getEnumConstants());
    }
}
