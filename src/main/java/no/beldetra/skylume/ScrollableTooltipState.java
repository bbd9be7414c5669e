package no.beldetra.skylume;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

import no.beldetra.skylume.mixin.ClientTextTooltipAccessor;

/**
 * Moves a long hovered tooltip on container screens and on screens marked with
 * TooltipScrollOwnerScreen. The wheel moves it up and down (with shift, or with the horizontal
 * wheel, sideways), the tooltip keys move it, and the reset key puts it back; the tooltip mixin
 * adds the offset when the tooltip is drawn. The offset stays within the range that brings each
 * edge of the tooltip onto the screen; with "only when clipped" a tooltip that fits never moves.
 * A different tooltip, or closing the screen, starts again from no offset.
 */
public final class ScrollableTooltipState {
    /** Space kept between a moved tooltip's edge and the screen edge, in GUI pixels. */
    private static final int MARGIN = 4;
    /** The wheel and keys move a tooltip only while it was drawn this recently. */
    private static final long LIVE_NANOS = 500_000_000L;
    /** With smooth movement each frame covers this share of the remaining distance. */
    private static final double SMOOTHING = 0.5d;

    /**
     * All state is static; only one hovered tooltip is tracked at a time.
     */
    private static String tooltipKey;
    private static long lastDrawnNanos;
    private static int lastX;
    private static int lastY;
    private static int lastWidth;
    private static int lastHeight;
    private static double targetX;
    private static double targetY;
    private static double shownX;
    private static double shownY;
    /**
     * Set only while renderUnscrollable runs its draw action.
     */
    private static boolean unscrollable;

    private ScrollableTooltipState() {
    }

    /**
     * One wheel step: {@code tooltipMovementSpeed} pixels per unit. Returns true when it moved (or
     * could move) the hovered tooltip, so the screen must not scroll as well.
     */
    public static boolean scroll(double horizontal, double vertical, boolean shift) {
        if (!movable()) {
            return false;
        }
        int speed = SkyLumeSettings.get().tooltipMovementSpeed;
        // With shift the vertical wheel moves sideways instead. For example, speed 10, vertical 1
        // and shift give deltaX 10 and deltaY 0.
        double deltaX = horizontal * speed + (shift ? vertical * speed : 0.0d);
        double deltaY = shift ? 0.0d : vertical * speed;
        // A positive vertical amount adds to targetY, which moves the tooltip down.
        return move(deltaX, deltaY);
    }

    /** Moves the hovered tooltip down by the pixels given (negative moves it up). */
    public static void moveVertical(int pixels) {
        if (movable()) {
            move(0.0d, pixels);
        }
    }

    /** Moves the hovered tooltip right by the pixels given (negative moves it left). */
    public static void moveHorizontal(int pixels) {
        if (movable()) {
            move(pixels, 0.0d);
        }
    }

    /** Puts the tooltip back where the game places it, at once. */
    public static void resetPosition() {
        // shown is cleared as well as target, so smoothing does not animate the tooltip back.
        targetX = 0.0d;
        targetY = 0.0d;
        shownX = 0.0d;
        shownY = 0.0d;
    }

    /** Forgets the tooltip and its offset (the screen closed). */
    public static void reset() {
        resetPosition();
        tooltipKey = null;
        lastDrawnNanos = 0L;
    }

    /**
     * Called as a tooltip is drawn at its placed position (x, y): records it as the hovered
     * tooltip and returns the offset to add. A tooltip with other content than the last one starts
     * at no offset.
     */
    public static Offset beforeRender(Font font, List<ClientTooltipComponent> components, int x, int y) {
        if (unscrollable || !SkyLumeSettings.get().tooltipMovementEnabled || components.isEmpty()) {
            return Offset.NONE;
        }
        // Measured as the game measures it: the widest line, and the line heights less 2 for a
        // single line.
        int width = 0;
        // For example, two lines of height 10 give 20, and a single such line gives 8.
        int height = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : components) {
            width = Math.max(width, component.getWidth(font));
            height += component.getHeight(font);
        }
        String key = key(components, width, height);
        // New content gives a new key, and the offset starts again from zero.
        if (!key.equals(tooltipKey)) {
            tooltipKey = key;
            resetPosition();
        }
        lastX = x;
        lastY = y;
        lastWidth = width;
        lastHeight = height;
        lastDrawnNanos = System.nanoTime();
        // Clamped again on each draw, because the tooltip's placement or the window size may have
        // changed since the last move.
        targetX = clamp(targetX, xRange());
        targetY = clamp(targetY, yRange());
        if (SkyLumeSettings.get().tooltipSmoothMovement) {
            shownX = approach(shownX, targetX);
            shownY = approach(shownY, targetY);
        } else {
            shownX = targetX;
            shownY = targetY;
        }
        return new Offset((int) Math.round(shownX), (int) Math.round(shownY));
    }

    /** Draws a tooltip that must stay where it is placed (for example an overlay's help text). */
    public static void renderUnscrollable(Runnable draw) {
        // The previous value is restored, even if draw throws, so nested calls keep the outer
        // setting.
        boolean previous = unscrollable;
        unscrollable = true;
        try {
            draw.run();
        } finally {
            unscrollable = previous;
        }
    }

    private static boolean movable() {
        Screen screen = Minecraft.getInstance().screen;
        // Comparing a nanoTime difference stays correct if the counter wraps around.
        return SkyLumeSettings.get().tooltipMovementEnabled
                && tooltipKey != null
                && System.nanoTime() - lastDrawnNanos <= LIVE_NANOS
                && (screen instanceof AbstractContainerScreen<?> || screen instanceof TooltipScrollOwnerScreen)
                && StorageOverlay.allowsTooltipScrolling(screen);
    }

    /** Moves the target; true when an axis asked to move has room to move at all. */
    private static boolean move(double deltaX, double deltaY) {
        boolean moved = false;
        double[] horizontal = xRange();
        // An axis whose range is only 0 does not count as moved, so the screen may use the wheel
        // itself.
        if (deltaX != 0.0d && horizontal[0] < horizontal[1]) {
            targetX = clamp(targetX + deltaX, horizontal);
            moved = true;
        }
        double[] vertical = yRange();
        if (deltaY != 0.0d && vertical[0] < vertical[1]) {
            targetY = clamp(targetY + deltaY, vertical);
            moved = true;
        }
        return moved;
    }

    private static double[] xRange() {
        return range(lastX, lastWidth, screenWidth(), SkyLumeSettings.get().tooltipHorizontalMovement);
    }

    private static double[] yRange() {
        // Vertical movement is always allowed; the setting only limits horizontal movement.
        return range(lastY, lastHeight, screenHeight(), true);
    }

    private static double clamp(double offset, double[] range) {
        return Math.max(range[0], Math.min(range[1], offset));
    }

    /**
     * The offsets allowed on one axis, always including 0: from the one that puts the tooltip's
     * far end at the screen's far margin to the one that puts its near end at the near margin. A
     * tooltip that fits gets only 0 when it may move only when clipped.
     */
    private static double[] range(int start, int size, int screenSize, boolean allowed) {
        int end = start + size;
        boolean clipped = start < MARGIN || end > screenSize - MARGIN;
        if (!allowed || (!clipped && SkyLumeSettings.get().tooltipMoveOnlyWhenClipped)) {
            return new double[] {0.0d, 0.0d};
        }
        // Example: screen 320, start 300, size 60 gives end 360, toNear −296 and toFar −44. The
        // range is −296..0.
        double toNear = MARGIN - start;
        double toFar = screenSize - MARGIN - end;
        return new double[] {Math.min(0.0d, Math.min(toNear, toFar)), Math.max(0.0d, Math.max(toNear, toFar))};
    }

    private static double approach(double shown, double target) {
        double next = shown + (target - shown) * SMOOTHING;
        // Snaps once the tooltip is within 1 px of the target. From 0 to 10 the values are 5, 7.5,
        // 8.75, then 10.
        return Math.abs(target - next) < 1.0d ? target : next;
    }

    /** Identifies a tooltip by its line count, size and first text line. */
    private static String key(List<ClientTooltipComponent> components, int width, int height) {
        StringBuilder key = new StringBuilder().append(components.size()).append(':').append(width).append('x').append(height);
        for (ClientTooltipComponent component : components) {
            // Only the first text line is added, so the key stays short. Styles are ignored and
            // only code points count.
            if (component instanceof ClientTextTooltipAccessor text) {
                key.append(':');
                text.skylume$getText().accept((index, style, codePoint) -> {
                    key.appendCodePoint(codePoint);
                    return true;
                });
                break;
            }
        }
        return key.toString();
    }

    private static int screenWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    private static int screenHeight() {
        return Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    /** Pixels to add to the placed tooltip position. */
    public record Offset(int x, int y) {
        public static final Offset NONE = new Offset(0, 0);
    }
}
