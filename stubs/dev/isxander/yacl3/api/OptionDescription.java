// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

/**
 * The text shown for an option or group; several lines are joined with newlines.
 */
public record OptionDescription(Component text) {
    public static final OptionDescription EMPTY = new OptionDescription(Component.empty());

    public static OptionDescription of(Component... lines) {
        return createBuilder().text(lines).build();
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder text(Component... lines) {
            for (Component line : lines) {
                if (!text.isEmpty()) text.append('\n');
                // Only plain text is kept; YACL keeps each line's style.
                text.append(line.getString());
            }
            return this;
        }

        public OptionDescription build() {
            return new OptionDescription(Component.literal(text.toString()));
        }
    }
}
