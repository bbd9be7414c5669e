// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

import no.beldetra.skylume.mixin.FontProviderAccessor;

/**
 * A fixed-width font: every character is 6 GUI pixels wide (7 when bold), lines are 9 pixels
 * high and § codes take no space.
 */
public class Font implements FontProviderAccessor {
    public final int lineHeight = 9;
    private final Provider provider = new Provider() {
    };

    @Override
    public Provider skylume$provider() {
        return provider;
    }

    public int width(String text) {
        return text == null ? 0 : width(sink -> StringDecomposer.iterateFormatted(text, Style.EMPTY, sink));
    }

    public int width(Component text) {
        return width(text.getVisualOrderText());
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((index, style, codePoint) -> {
            width[0] += charWidth(style);
            return true;
        });
        return width[0];
    }

    /** The longest start of the text that fits the width; § codes are kept and take no space. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int[] end = {0};
        int[] width = {0};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (index, style, codePoint) -> {
            width[0] += charWidth(style);
            if (width[0] > maxWidth) return false;
            end[0] = index + Character.charCount(codePoint);
            return true;
        });
        // Formatting codes right after the last fitting character stay with it.
        while (end[0] + 1 < text.length() && text.charAt(end[0]) == '\u00a7') end[0] += 2;
        return text.substring(0, Math.min(end[0], text.length()));
    }

    /**
     * Wraps the text into lines no wider than maxWidth, breaking after the last space that fits (a
     * word longer than a line is cut) and at every newline.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<int[]> codePoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (index, style, codePoint) -> {
            codePoints.add(new int[]{codePoint});
            styles.add(style);
            return true;
        });
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        int width = 0;
        for (int index = 0; index < codePoints.size(); index++) {
            int codePoint = codePoints.get(index)[0];
            if (codePoint == '\n') {
                lines.add(line(codePoints, styles, start, index));
                start = index + 1;
                lastSpace = -1;
                width = 0;
                continue;
            }
            width += charWidth(styles.get(index));
            if (width > maxWidth && index > start) {
                int breakAt = lastSpace > start ? lastSpace : index;
                lines.add(line(codePoints, styles, start, breakAt));
                start = breakAt == lastSpace ? lastSpace + 1 : breakAt;
                lastSpace = -1;
                width = 0;
                for (int rest = start; rest <= index; rest++) width += charWidth(styles.get(rest));
            }
            if (codePoint == ' ') lastSpace = index;
        }
        lines.add(line(codePoints, styles, start, codePoints.size()));
        return lines;
    }

    private static FormattedCharSequence line(List<int[]> codePoints, List<Style> styles, int start, int end) {
        List<int[]> lineCodePoints = List.copyOf(codePoints.subList(start, end));
        List<Style> lineStyles = List.copyOf(styles.subList(start, end));
        return sink -> {
            for (int index = 0; index < lineCodePoints.size(); index++) {
                if (!sink.accept(index, lineStyles.get(index), lineCodePoints.get(index)[0])) return false;
            }
            return true;
        };
    }

    /**
     * The game uses each glyph's own width, so narrow characters such as i or l measure wider
     * here.
     */
    private static int charWidth(Style style) {
        return style.isBold() ? 7 : 6;
    }

    /** Where glyphs come from; this font needs none. */
    public interface Provider {
    }
}
