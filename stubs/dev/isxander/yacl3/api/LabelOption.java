// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

/**
 * A read-only option showing text; its lines are joined with newlines. It has no controller: the
 * config list draws the text itself.
 */
public final class LabelOption extends OptionImpl<Component> {
    private LabelOption(Component label) {
        super(label, OptionDescription.EMPTY, label, () -> label, ignored -> {}, true,
                option -> () -> null);
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Component label() {
        return pendingValue();
    }

    public static final class Builder {
        private final StringBuilder lines = new StringBuilder();

        private Builder() {}

        public Builder line(Component line) {
            if (!lines.isEmpty()) lines.append('\n');
            // Only plain text is kept; YACL keeps each line's style.
            lines.append(line.getString());
            return this;
        }

        public LabelOption build() {
            return new LabelOption(Component.literal(lines.toString()));
        }
    }
}
