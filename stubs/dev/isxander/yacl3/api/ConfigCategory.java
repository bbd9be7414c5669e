// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * One tab of the config screen: a name, a tooltip and its option groups (the root group first when
 * options were added to the category directly).
 */
public interface ConfigCategory {
    Component name();

    List<OptionGroup> groups();

    Component tooltip();

    static Builder createBuilder() {
        return new Builder();
    }

    final class Builder {
        private Component name;
        private Component tooltip = Component.empty();
        private final List<Option<?>> rootOptions = new ArrayList<>();
        private final List<OptionGroup> groups = new ArrayList<>();

        private Builder() {}

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder option(Option<?> option) {
            rootOptions.add(option);
            return this;
        }

        public Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        /**
         * This stub accepts a null name; YACL's builder throws when the name is missing.
         */
        public ConfigCategory build() {
            List<OptionGroup> all = new ArrayList<>();
            if (!rootOptions.isEmpty()) all.add(new OptionGroup(name, OptionDescription.EMPTY, rootOptions, true));
            all.addAll(groups);
            return new Built(name, List.copyOf(all), tooltip);
        }
    }

    record Built(Component name, List<OptionGroup> groups, Component tooltip) implements ConfigCategory {}
}
