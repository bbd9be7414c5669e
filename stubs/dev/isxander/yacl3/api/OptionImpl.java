// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * An option bound to a default value, a getter and a setter. The pending value starts at the
 * getter's value.
 */
class OptionImpl<T> implements Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final T defaultValue;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final boolean available;
    private final Controller<T> controller;
    private T pendingValue;

    protected OptionImpl(Component name, OptionDescription description, T defaultValue, Supplier<T> getter,
                     Consumer<T> setter, boolean available, Function<Option<T>, ControllerBuilder<T>> controller) {
        this.name = Objects.requireNonNull(name, "name");
        this.description = description;
        this.defaultValue = defaultValue;
        this.getter = Objects.requireNonNull(getter, "binding");
        this.setter = setter;
        this.available = available;
        this.pendingValue = getter.get();
        this.controller = Objects.requireNonNull(controller, "controller").apply(this).build();
    }

    @Override
    public Component name() {
        return name;
    }

    @Override
    public OptionDescription description() {
        return description;
    }

    @Override
    public Controller<T> controller() {
        return controller;
    }

    @Override
    public boolean available() {
        return available;
    }

    @Override
    public T pendingValue() {
        return pendingValue;
    }

    @Override
    public void requestSet(T value) {
        // The library's requestSet also notifies the option's event listeners; this stub only
        // stores the value, so no listener ever runs on a change.
        pendingValue = value;
    }

    @Override
    public boolean changed() {
        return !Objects.equals(pendingValue, getter.get());
    }

    @Override
    public boolean applyValue() {
        if (!changed()) return false;
        setter.accept(pendingValue);
        return true;
    }

    @Override
    public void forgetPendingValue() {
        pendingValue = getter.get();
    }

    @Override
    public void requestSetDefault() {
        requestSet(defaultValue);
    }
}
