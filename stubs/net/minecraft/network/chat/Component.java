// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

/** A piece of styled chat text (literal or translated) with appended siblings. */
public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy with the same content, style and siblings. */
    MutableComponent copy();

    /**
     * Visits the own content and then every sibling in order, each with its style applied on top
     * of the parent style; stops at the first non-empty result.
     */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle);

    /** The plain text, § codes kept as written. */
    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit((style, text) -> {
            builder.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return builder.toString();
    }

    /** The text as drawn: styled code points with § codes turned into styles. */
    default FormattedCharSequence getVisualOrderText() {
        return sink -> StringDecomposer.iterateFormatted(this, Style.EMPTY, sink);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** Translated text; %s and %1$s take the arguments (components keep their own style). */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Receives each styled run of text. */
    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
