// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

/**
 * A built config: title, categories and the callback run after changed options were saved.
 */
public final class YetAnotherConfigLib {
    private final Component title;
    private final List<ConfigCategory> categories;
    private final Runnable saveFunction;

    private YetAnotherConfigLib(Component title, List<ConfigCategory> categories, Runnable saveFunction) {
        this.title = title;
        this.categories = List.copyOf(categories);
        this.saveFunction = saveFunction;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Component title() {
        return title;
    }

    public List<ConfigCategory> categories() {
        return categories;
    }

    public Runnable saveFunction() {
        return saveFunction;
    }

    /** Every option of every group of every category, in screen order. */
    public Stream<Option<?>> options() {
        return categories.stream().flatMap(category -> category.groups().stream())
                .flatMap(group -> group.options().stream());
    }

    public static final class Builder {
        private Component title = Component.empty();
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable saveFunction = () -> {};

        private Builder() {}

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder category(ConfigCategory category) {
            categories.add(category);
            return this;
        }

        public Builder save(Runnable saveFunction) {
            this.saveFunction = saveFunction;
            return this;
        }

        public YetAnotherConfigLib build() {
            // The library's build rejects a null title and an empty category list; this stub
            // accepts no categories and uses empty text when no title was given.
            return new YetAnotherConfigLib(title, categories, saveFunction);
        }
    }
}
