// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * One setting. Its controller edits a pending value; applyValue writes a changed pending value
 * through the binding's setter, forgetPendingValue goes back to the getter's value and
 * requestSetDefault to the binding's default.
 */
public interface Option<T> {
    Component name();

    OptionDescription description();

    Controller<T> controller();

    boolean available();

    T pendingValue();

    void requestSet(T value);

    /** True when the pending value differs from the value the binding currently holds. */
    boolean changed();

    /** Writes the pending value through the setter when it changed; returns whether it did. */
    boolean applyValue();

    void forgetPendingValue();

    void requestSetDefault();

    static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    final class Builder<T> {
        private Component name;
        private OptionDescription description = OptionDescription.EMPTY;
        private T defaultValue;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private boolean available = true;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        private Builder() {}

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.defaultValue = defaultValue;
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Builder<T> available(boolean available) {
            this.available = available;
            return this;
        }

        public Option<T> build() {
            // This stub accepts a missing name, binding or controller; YACL's builder throws when
            // any is missing.
            return new OptionImpl<>(name, description, defaultValue, getter, setter, available, controller);
        }
    }
}
