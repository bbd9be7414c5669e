/*
 * Shared colour constants and two bevel helpers used by the config widgets. darkRect draws a
 * raised box, light on the top and left and dark on the bottom and right, with an optional drop
 * shadow. insetRect draws a sunken frame around a translucent interior. Colours are packed ARGB
 * ints as passed to fill.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class SkyLumeMoulStyle {
    static final int BODY = 0xFF202026;
    static final int BODY_HOVER = 0xFF28282E;
    static final int LIGHT_EDGE = 0xFF303036;
    static final int DARK_EDGE = 0xFF101016;
    static final int INNER_DARK = 0xFF08080E;
    static final int INNER_TRANSLUCENT = 0x6008080E;
    static final int SHADOW = 0x70000000;
    static final int TITLE = 0xFFA0A0A0;
    static final int TEXT = 0xFFE0E0E0;
    static final int SECONDARY_TEXT = 0xFFC0C0C0;
    static final int CATEGORY = 0xFFA368EF;
    static final int SELECTED = 0xFF55FFFF;
    static final int TREE_LINE = 0xFF444444;
    static final int SWITCH_TRACK = 0xFF282828;
    static final int SWITCH_TRACK_EDGE = 0xFF151517;
    static final int SWITCH_TRACK_DARK = 0xFF09090B;
    static final int SWITCH_ON = 0xFF5AC54F;
    static final int SWITCH_ON_DARK = 0xFF33984B;
    static final int SWITCH_OFF = 0xFFC42430;
    static final int SWITCH_OFF_DARK = 0xFF891E2B;
    static final int SCROLL_TRACK = 0xFF101010;
    static final int SCROLL_THUMB = 0xFF303030;

    private SkyLumeMoulStyle() {
    }

    /**
     * These accessors simply return the matching constants.
     */
    static int category() {
        return CATEGORY;
    }

    static int selected() {
        return SELECTED;
    }

    static int secondary_text() {
        return SECONDARY_TEXT;
    }

    /**
     * Takes a position and a size. Anything 1 pixel or less in either direction draws nothing,
     * because the edges would overlap the body.
     */
    static void darkRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, boolean shadow) {
        if (width <= 1 || height <= 1) {
            return;
        }
        graphics.fill(x, y, x + 1, y + height, LIGHT_EDGE);
        graphics.fill(x + 1, y, x + width, y + 1, LIGHT_EDGE);
        graphics.fill(x + width - 1, y + 1, x + width, y + height, DARK_EDGE);
        graphics.fill(x + 1, y + height - 1, x + width - 1, y + height, DARK_EDGE);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BODY);
        // The shadow is a 2-pixel band outside the box on the right and along the bottom, offset 2
        // pixels down and right.
        if (shadow) {
            graphics.fill(x + width, y + 2, x + width + 2, y + height + 2, SHADOW);
            graphics.fill(x + 2, y + height, x + width, y + height + 2, SHADOW);
        }
    }

    /**
     * Takes edge coordinates instead of a size. The top and left edges are always INNER_DARK,
     * while the caller picks the right and bottom colour.
     */
    static void insetRect(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int rightBottomEdge) {
        if (right - left <= 1 || bottom - top <= 1) {
            return;
        }
        graphics.fill(left, top, left + 1, bottom, INNER_DARK);
        graphics.fill(left + 1, top, right, top + 1, INNER_DARK);
        graphics.fill(right - 1, top + 1, right, bottom, rightBottomEdge);
        graphics.fill(left + 1, bottom - 1, right - 1, bottom, rightBottomEdge);
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, INNER_TRANSLUCENT);
    }
}
