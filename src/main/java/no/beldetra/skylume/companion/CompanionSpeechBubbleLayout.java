/*
 * Places a speech bubble beside, above or below a companion rectangle while keeping it inside the
 * screen margins. compute sanitizes its inputs and measures the free space around the companion.
 * It tries the side facing the screen centre first, then the other side, then above or below.
 * sideLayout and verticalLayout fix the bubble's rectangle and the base and tip points of its
 * tail, and return them in a Layout. Everything is integer arithmetic on screen coordinates.
 */
package no.beldetra.skylume.companion;

/** Computes the visible actor's speech-bubble placement without touching Minecraft rendering. */
public final class CompanionSpeechBubbleLayout {
    public static final int SCREEN_MARGIN = 4;
    public static final int COMPANION_GAP = 7;

    private CompanionSpeechBubbleLayout() {}

    public static int textWidthLimit(int screenWidth) {
        // Subtracts 24 from the screen width and caps the result at 176 only when at least 72
        // remains. Width 100 gives 76, width 400 gives 176, and width 10 gives 1.
        int available = Math.max(1, screenWidth - 24);
        return available < 72 ? available : Math.min(176, available);
    }

    public static Layout compute(int screenWidth, int screenHeight,
            int companionLeft, int companionTop,
            int companionWidth, int companionHeight,
            int bubbleWidth, int bubbleHeight) {
        // The floor of 9 keeps the screen size minus two margins (8) at 1 or more, so the
        // bubble-size clamps below have a positive upper bound.
        screenWidth = Math.max(9, screenWidth);
        screenHeight = Math.max(9, screenHeight);
        // The bubble is shrunk to fit inside the margins and never drops below 1.
        bubbleWidth = Math.max(1, Math.min(bubbleWidth, screenWidth - SCREEN_MARGIN * 2));
        bubbleHeight = Math.max(1, Math.min(bubbleHeight, screenHeight - SCREEN_MARGIN * 2));

        // A companion size of zero or less is treated as 1.
        int safeWidth = Math.max(1, companionWidth);
        int safeHeight = Math.max(1, companionHeight);
        int companionRight = companionLeft + safeWidth;
        int companionBottom = companionTop + safeHeight;
        int anchorX = companionLeft + safeWidth / 2;
        int anchorY = companionTop + safeHeight / 2;

        // Each free space excludes the gap and the margin, and is negative when the companion sits
        // close to that edge.
        int leftSpace = companionLeft - COMPANION_GAP - SCREEN_MARGIN;
        int rightSpace = screenWidth - SCREEN_MARGIN - companionRight - COMPANION_GAP;
        int aboveSpace = companionTop - COMPANION_GAP - SCREEN_MARGIN;
        int belowSpace = screenHeight - SCREEN_MARGIN - companionBottom - COMPANION_GAP;

        // A companion whose centre is at or past the screen's middle prefers a bubble on its left.
        // For example, screen width 400 with anchorX 200 gives LEFT.
        Placement preferred = anchorX >= screenWidth / 2 ? Placement.LEFT : Placement.RIGHT;
        if (preferred == Placement.LEFT && leftSpace >= bubbleWidth) {
            return sideLayout(Placement.LEFT, screenHeight, companionLeft, anchorY, bubbleWidth, bubbleHeight);
        }
        if (preferred == Placement.RIGHT && rightSpace >= bubbleWidth) {
            return sideLayout(Placement.RIGHT, screenHeight, companionRight, anchorY, bubbleWidth, bubbleHeight);
        }
        // Falls back to the opposite side when the preferred side is too narrow.
        if (preferred != Placement.LEFT && leftSpace >= bubbleWidth) {
            return sideLayout(Placement.LEFT, screenHeight, companionLeft, anchorY, bubbleWidth, bubbleHeight);
        }
        if (preferred != Placement.RIGHT && rightSpace >= bubbleWidth) {
            return sideLayout(Placement.RIGHT, screenHeight, companionRight, anchorY, bubbleWidth, bubbleHeight);
        }
        // Chooses above when the bubble fits there or when above has at least as much room as
        // below. The later clamp may then overlap the bubble with the companion.
        if (aboveSpace >= bubbleHeight || aboveSpace >= belowSpace) {
            return verticalLayout(Placement.ABOVE, screenWidth, screenHeight,
                    anchorX, companionTop, bubbleWidth, bubbleHeight);
        }
        return verticalLayout(Placement.BELOW, screenWidth, screenHeight,
                anchorX, companionBottom, bubbleWidth, bubbleHeight);
    }

    private static Layout sideLayout(Placement placement, int screenHeight, int companionEdge,
            int anchorY, int width, int height) {
        int left = placement == Placement.LEFT ? companionEdge - COMPANION_GAP - width : companionEdge + COMPANION_GAP;
        // Places the bubble's bottom 8 px below anchorY, then keeps it on screen. For example,
        // anchorY 100 and height 40 give top 68.
        int top = clamp(anchorY - height + 8, SCREEN_MARGIN, screenHeight - SCREEN_MARGIN - height);
        // Keeps the tail base at least 6 px inside the bubble's top and bottom edges.
        int baseY = clamp(anchorY, top + 6, top + height - 6);
        // A left bubble's tail starts on its right edge and reaches 7 px toward the companion. A
        // right bubble mirrors this from its left edge.
        if (placement == Placement.LEFT) {
            return new Layout(left, top, width, height, placement, TailDirection.RIGHT,
                    left + width - 1, baseY, left + width + 6, baseY);
        }
        return new Layout(left, top, width, height, placement, TailDirection.LEFT,
                left, baseY, left - 7, baseY);
    }

    private static Layout verticalLayout(Placement placement, int screenWidth, int screenHeight,
            int anchorX, int companionEdge, int width, int height) {
        // Centres the bubble horizontally on the companion, then clamps it inside the horizontal
        // margins.
        int left = clamp(anchorX - width / 2, SCREEN_MARGIN, screenWidth - SCREEN_MARGIN - width);
        int top = placement == Placement.ABOVE ? companionEdge - COMPANION_GAP - height : companionEdge + COMPANION_GAP;
        top = clamp(top, SCREEN_MARGIN, screenHeight - SCREEN_MARGIN - height);
        // Keeps the tail base at least 7 px from the bubble's side edges.
        int baseX = clamp(anchorX, left + 7, left + width - 7);
        // A bubble above gets a tail from its bottom edge 7 px downward. A bubble below gets a
        // tail from its top edge 7 px upward.
        if (placement == Placement.ABOVE) {
            return new Layout(left, top, width, height, placement, TailDirection.DOWN,
                    baseX, top + height - 1, baseX, top + height + 6);
        }
        return new Layout(left, top, width, height, placement, TailDirection.UP,
                baseX, top, baseX, top - 7);
    }

    /**
     * Returns min when min exceeds max, because Math.max is applied last.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public enum Placement { LEFT, RIGHT, ABOVE, BELOW }
    public enum TailDirection { LEFT, RIGHT, UP, DOWN }

    public record Layout(
            int left,
            int top,
            int width,
            int height,
            Placement placement,
            TailDirection tailDirection,
            int tailBaseX,
            int tailBaseY,
            int tailTipX,
            int tailTipY
    ) {
        /**
         * Both edges are exclusive and lie one past the bubble's last pixel.
         */
        public int right() { return left + width; }
        public int bottom() { return top + height; }
    }
}
