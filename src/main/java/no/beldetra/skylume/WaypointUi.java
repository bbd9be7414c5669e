package no.beldetra.skylume;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Shared look of the waypoint workbench screens: buttons, the page frame, palette and lines. */
final class WaypointUi {
    private WaypointUi() {
    }

    /** A 20 pixel high button with a hover tooltip; the caller adds it to its screen. */
    static Button button(int x, int y, int width, String label, String tooltip, Runnable action) {
        // The builder is fixed at 20 pixels high, the height every workbench button shares.
        return SkyLumeButton.builder(Component.literal(label), button -> action.run())
                .bounds(x, y, width, 20).tooltip(Tooltip.create(Component.literal(tooltip))).build();
    }

    /** The GUI palette the waypoint screens are drawn in. */
    static SkyLumeTheme.Palette palette() {
        return SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
    }

    /**
     * Fills the whole screen with the panel colour and draws a 28 pixel header with the title
     * centred on top and the subtitle below it; content starts at y 30.
     */
    static void frame(GuiGraphicsExtractor graphics, int width, int height, String title, String subtitle) {
        SkyLumeTheme.Palette palette = palette();
        var font = Minecraft.getInstance().font;
        graphics.fill(0, 0, width, height, palette.panel);
        // The 28 pixel header holds the title at y 5 and the subtitle at y 17.
        graphics.fill(0, 0, width, 28, palette.header);
        graphics.centeredText(font, title, width / 2, 5, palette.highlight);
        graphics.centeredText(font, subtitle, width / 2, 17, palette.muted);
    }

    /** A one pixel line drawn as a run of pixel fills from (x1, y1) to (x2, y2). */
    static void line(GuiGraphicsExtractor graphics, double x1, double y1, double x2, double y2, int color) {
        // One step per pixel along the longer axis, rounded up. From (0, 0) to (3.2, 1) that is 4
        // steps, which draws 5 points.
        int steps = (int) Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        for (int step = 0; step <= steps; step++) {
            // A zero-length line draws the single pixel at its start.
            double t = steps == 0 ? 0.0 : step / (double) steps;
            int x = (int) Math.round(x1 + (x2 - x1) * t);
            int y = (int) Math.round(y1 + (y2 - y1) * t);
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }
}
