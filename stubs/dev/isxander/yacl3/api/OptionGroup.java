// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A named, collapsible list of options inside a category. The root group holds the options added
 * to a category directly and has no header.
 */
public final class OptionGroup {
    private final Component name;
    private final OptionDescription description;
    private final List<Option<?>> options;
    private final boolean root;

    OptionGroup(Component name, OptionDescription description, List<Option<?>> options, boolean root) {
        this.name = name;
        this.description = description;
        this.options = List.copyOf(options);
        this.root = root;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Component name() {
        return name;
    }

    public OptionDescription description() {
        return description;
    }

    public List<Option<?>> options() {
        return options;
    }

    public boolean isRoot() {
        return root;
    }

    public static final class Builder {
        private Component name = Component.empty();
        private OptionDescription description = OptionDescription.EMPTY;
        private final List<Option<?>> options = new ArrayList<>();

        private Builder() {}

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        /** The config list keeps each group's open state itself, so this start state is not read. */
        public Builder collapsed(boolean collapsed) {
            return this;
        }

        public OptionGroup build() {
            // This stub accepts a group with no options; YACL's builder throws on an empty group.
            return new OptionGroup(name, description, options, false);
        }
    }
}
