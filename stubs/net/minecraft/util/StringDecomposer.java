// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.util;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/** Turns text into styled code points, applying § formatting codes as styles. */
public final class StringDecomposer {
    private StringDecomposer() {
    }

    /**
     * Walks the text starting in the given style; a § code changes the style (reset goes back to
     * the starting style) and is not emitted. Returns false when the sink stopped early.
     */
    public static boolean iterateFormatted(String text, Style style, FormattedCharSink sink) {
        Style current = style;
        for (int index = 0; index < text.length(); ) {
            // Lone surrogates pass through here; Minecraft sends U+FFFD instead.
            int codePoint = text.codePointAt(index);
            // A trailing § is emitted here; Minecraft stops at it.
            if (codePoint == ChatFormatting.PREFIX_CODE && index + 1 < text.length()) {
                ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(index + 1));
                if (formatting != null) {
                    current = formatting == ChatFormatting.RESET ? style : current.applyLegacyFormat(formatting);
                }
                index += 2;
                continue;
            }
            if (!sink.accept(index, current, codePoint)) return false;
            index += Character.charCount(codePoint);
        }
        return true;
    }

    /** Walks every styled part of the component, § codes included, as {@link #iterateFormatted(String, Style, FormattedCharSink)}. */
    public static boolean iterateFormatted(Component text, Style style, FormattedCharSink sink) {
        return text.visit((partStyle, part) -> iterateFormatted(part, partStyle, sink)
                ? Optional.empty() : Optional.of(Boolean.FALSE), style).isEmpty();
    }

    /** The characters of the sequence without styles. */
    public static String getPlainText(FormattedCharSequence text) {
        StringBuilder builder = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
