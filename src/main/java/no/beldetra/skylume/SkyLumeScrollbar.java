/*
 * Vertical scrollbar for a scrolled view. The caller passes the position, the current value, the
 * maximum and the visible and total unit counts to configure. Left-clicking or dragging turns the
 * mouse y into a new value, which is reported through the consumer. The thumb position only moves
 * on the next configure call. When the maximum is 0 the bar is neither drawn nor clickable.
 */
package no.beldetra.skylume;

import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

public final class SkyLumeScrollbar {
    private static final int MIN_THUMB_HEIGHT = 12;

    private int x;
    private int y;
    private int width = 6;
    private int height;
    private int thumbY;
    private int thumbHeight;
    private double value;
    private double maximum;
    /**
     * Defaults to a no-op, so updateFromMouse can always call it.
     */
    private DoubleConsumer valueConsumer = ignored -> {};
    private boolean dragging;
    private double dragGrabOffset;

    public void configure(int x, int y, int width, int height, double value, double maximum,
                          int visibleUnits, int totalUnits, DoubleConsumer valueConsumer) {
        this.x = x;
        this.y = y;
        this.width = Math.max(4, width);
        this.height = Math.max(1, height);
        this.maximum = Math.max(0.0, maximum);
        this.value = clamp(value, 0.0, this.maximum);
        // A null consumer is replaced by a no-op.
        this.valueConsumer = valueConsumer == null ? ignored -> {} : valueConsumer;

        // These guards keep the ratio valid when the totals are zero or negative, or when more
        // units are visible than exist.
        int safeTotal = Math.max(1, totalUnits);
        int safeVisible = Math.max(1, Math.min(safeTotal, visibleUnits));
        // The thumb's share of the track equals visible/total units, at least 12 pixels and at
        // most the track. Example: a track of 100 with 20 of 80 units visible gives a thumb of 25.
        thumbHeight = this.maximum <= 0.0
                ? this.height
                : Math.max(MIN_THUMB_HEIGHT, Math.min(this.height,
                        this.height * safeVisible / safeTotal));

        int travel = Math.max(0, this.height - thumbHeight);
        // Continuing the example, travel is 75. A value of 50 out of 100 puts the thumb at y +
        // round(37.5) = y + 38.
        thumbY = this.y + (this.maximum <= 0.0 ? 0
                : (int) Math.round(travel * this.value / this.maximum));
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (!visible()) {
            return;
        }

        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, SkyLumeMoulStyle.SCROLL_TRACK);
        graphics.fill(x, y, x + width, y + height, SkyLumeMoulStyle.LIGHT_EDGE);
        graphics.fill(x + 1, thumbY, x + width - 1, thumbY + thumbHeight,
                SkyLumeMoulStyle.SCROLL_THUMB);
        if (dragging) {
            // While dragging, the top 2 pixels of the thumb are highlighted, or fewer if the thumb
            // is shorter.
            graphics.fill(x + 1, thumbY, x + width - 1,
                    Math.min(thumbY + 2, thumbY + thumbHeight), SkyLumeMoulStyle.SELECTED);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event) {
        // Only the left button inside a visible track starts a drag.
        if (event.button() != 0 || !inside(event.x(), event.y(), x, y, width, height) || !visible()) {
            return false;
        }

        if (inside(event.x(), event.y(), x, thumbY, width, thumbHeight)) {
            // Grabbing the thumb keeps the cursor's offset within it, so the value does not jump
            // on the first movement.
            dragGrabOffset = event.y() - thumbY;
        } else {
            // Clicking the bare track centres the thumb on the cursor and jumps there at once.
            dragGrabOffset = thumbHeight / 2.0;
            updateFromMouse(event.y());
        }
        dragging = true;
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event) {
        if (!dragging || event.button() != 0) {
            return false;
        }
        updateFromMouse(event.y());
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (!dragging || event.button() != 0) {
            return false;
        }
        dragging = false;
        return true;
    }

    public boolean dragging() {
        return dragging;
    }

    private void updateFromMouse(double mouseY) {
        int travel = Math.max(0, height - thumbHeight);
        // Example: with y 0, travel 75, a grab offset of 12.5 and the mouse at 50, the ratio is
        // 37.5 / 75 = 0.5, giving half the maximum. A track fully filled by the thumb always
        // yields 0.
        double ratio = travel == 0 ? 0.0
                : clamp((mouseY - dragGrabOffset - y) / travel, 0.0, 1.0);
        double next = maximum * ratio;
        // value is updated and reported, but thumbY is not, so the thumb only moves after the
        // caller configures the bar again.
        value = next;
        valueConsumer.accept(next);
    }

    private boolean visible() {
        return maximum > 0.0 && height > 0;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
