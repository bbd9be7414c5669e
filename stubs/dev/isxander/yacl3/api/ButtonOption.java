// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.ActionController;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;

/**
 * An option whose widget is a button running an action; it never has a pending change.
 */
public final class ButtonOption extends OptionImpl<BiConsumer<YACLScreen, ButtonOption>> {
    private final Component text;

    private ButtonOption(Component name, Component text, OptionDescription description,
                         BiConsumer<YACLScreen, ButtonOption> action) {
        // Always available here; YACL's builder can make a button unavailable.
        super(name, description, action, () -> action, ignored -> {}, true,
                option -> () -> new ActionController((ButtonOption) option));
        this.text = text;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public BiConsumer<YACLScreen, ButtonOption> action() {
        return pendingValue();
    }

    /** The button label; null means the controller's default label. */
    public Component text() {
        return text;
    }

    public static final class Builder {
        private Component name;
        private Component text;
        private OptionDescription description = OptionDescription.EMPTY;
        private BiConsumer<YACLScreen, ButtonOption> action;

        private Builder() {}

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder text(Component text) {
            this.text = text;
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        public ButtonOption build() {
            // Builds even with a null name or action, unlike YACL, which rejects those here.
            return new ButtonOption(name, text, description, action);
        }
    }
}
