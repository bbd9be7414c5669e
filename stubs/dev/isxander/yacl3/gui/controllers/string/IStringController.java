// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers.string;

import dev.isxander.yacl3.api.Controller;

import net.minecraft.network.chat.Component;

/** A controller edited as text: the pending value is shown as a string and set from one. */
public interface IStringController<T> extends Controller<T> {
    String getString();

    void setFromString(String value);

    /** Whether the field may hold this text while it is being typed. */
    default boolean isInputValid(String input) {
        return true;
    }

    @Override
    default Component formatValue() {
        return Component.literal(getString());
    }
}
