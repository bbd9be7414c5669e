/*
 * Shows one short notice, prefixed with the mod name, that fades in and out on the HUD. show
 * brands the message and stores it in the static STATE with a System.nanoTime timestamp. Each
 * frame, extractOnScreen reads the current notice, turns the elapsed milliseconds into an alpha
 * via FeedbackTimeline, and clears the notice once it has expired. The placement lives in
 * localFeedbackLayout, where a negative x or y means the default spot. bounds turns that layout
 * into a screen rectangle shared by render and the position editor, and setEditorPosition stores
 * the box's horizontal centre and its top edge.
 */
package no.beldetra.skylume;

import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.feedback.FeedbackNoticeState;
import no.beldetra.skylume.feedback.FeedbackTimeline;

public final class LocalFeedbackOverlay {
    private static final Component PREFIX = Component.literal("SkyLume → ").withStyle(ChatFormatting.AQUA);
    /**
     * Branded sample that the position editor uses for both drawing and hit-testing, so the two
     * always agree.
     */
    public static final Component EDITOR_PREVIEW = branded(Component.literal("Copied chat message"));
    private static final FeedbackNoticeState<Component> STATE = new FeedbackNoticeState<>();
    /**
     * 5200 ms in nanoseconds, to match the System.nanoTime timestamps passed to STATE.show.
     */
    private static final long REPEAT_WINDOW_NANOS = TimeUnit.MILLISECONDS.toNanos(5200L);

    private LocalFeedbackOverlay() {
    }

    public static void show(Component newMessage) {
        // A null message becomes empty, so the prefix still shows on its own.
        Component message = branded(newMessage == null ? Component.empty() : newMessage);
        STATE.show(message, System.nanoTime(), REPEAT_WINDOW_NANOS);
    }

    public static void clear() {
        STATE.clear();
    }

    /**
     * Whether a notice is currently on screen: notices are enabled and the current one has not run
     * through its timeline. Nothing is cleared here.
     */
    public static boolean hasActiveNotice() {
        FeedbackNoticeState.Notice<Component> notice = STATE.current();
        return notice != null && SkyLumeSettings.get().showLocalFeedback
                && !FeedbackTimeline.expired((System.nanoTime() - notice.shownAtNanos()) / 1_000_000L);
    }

    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // Skips while any screen is open; screens that want the notice call extractOnScreen
        // directly.
        if (client.screen != null) {
            return;
        }

        extractOnScreen(graphics);
    }

    public static void extractOnScreen(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (!SkyLumeSettings.get().showLocalFeedback) {
            return;
        }

        FeedbackNoticeState.Notice<Component> notice = STATE.current();
        // No player or a hidden GUI only suppresses drawing; unlike expiry, it does not clear the
        // notice.
        if (notice == null || client.player == null || client.options.hideGui) {
            return;
        }

        // nanoTime is monotonic, so the difference is a real elapsed time that wall-clock changes
        // do not affect, converted here to milliseconds.
        long elapsedMillis = (System.nanoTime() - notice.shownAtNanos()) / 1_000_000L;
        if (FeedbackTimeline.expired(elapsedMillis)) {
            // Passes the notice read above, so the clear is tied to that notice rather than to
            // whatever is current later.
            STATE.clearIfCurrent(notice);
            return;
        }

        float alpha = FeedbackTimeline.alpha(elapsedMillis);
        if (alpha <= 0.0F) {
            return;
        }

        // The panel tops out below full opacity, e.g. alpha 1.0 gives text 255 and panel 218, and
        // 0.5 gives 128 and 109.
        int textAlpha = Math.round(alpha * 255.0F);
        int panelAlpha = Math.round(alpha * 218.0F);
        render(graphics, displayText(notice), textAlpha, panelAlpha, false);
    }

    public static void renderEditorPreview(GuiGraphicsExtractor graphics, boolean selected) {
        // The editor draws at full text alpha with a fixed panel alpha of 0xBE (190), with no
        // fade.
        render(graphics, EDITOR_PREVIEW, 0xFF, 0xBE, selected);
    }

    public static Bounds bounds(Component text, int screenWidth, int screenHeight) {
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().localFeedbackLayout;
        int unscaledWidth = client.font.width(text) + 20;
        int unscaledHeight = 20;
        int width = Math.round(unscaledWidth * layout.scale);
        int height = Math.round(unscaledHeight * layout.scale);
        // layout.x holds the centre, and the clamp keeps the whole box on screen. For example,
        // text 100 wide gives 120 unscaled and 180 at scale 1.5, and an x of -1 centres it. clamp
        // returns the minimum if the screen is narrower than the box.
        int centerX = layout.x < 0 ? screenWidth / 2 : clamp(layout.x, width / 2, screenWidth - width / 2);
        // The default top sits 96 above the bottom but never above 28, e.g. 144 on a 240-high
        // screen.
        int top = layout.y < 0 ? Math.max(28, screenHeight - 96) : clamp(layout.y, 0, screenHeight - height);
        return new Bounds(centerX - width / 2, top, width, height);
    }

    public static void setEditorPosition(int left, int top, int width, int screenWidth, int screenHeight) {
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().localFeedbackLayout;
        // The dragged left edge is converted to a stored centre, clamped the same way bounds
        // clamps it.
        layout.x = clamp(left + width / 2, width / 2, screenWidth - width / 2);
        // Clamps against the scaled height; the Math.max keeps the limit at 0 or more when the box
        // is taller than the screen.
        layout.y = clamp(top, 0, Math.max(0, screenHeight - Math.round(20.0F * layout.scale)));
    }

    public static void resetEditorPosition() {
        // Negative x and y restore the default placement, and the scale goes back to 1.
        SkyLumeSettings.get().localFeedbackLayout = new SkyLumeSettings.WidgetLayout(-1, -1, 1.0F);
    }

    private static void render(GuiGraphicsExtractor graphics, Component text, int textAlpha, int panelAlpha, boolean selected) {
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().localFeedbackLayout;
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        // Width and height are unscaled here because they are drawn inside the scaled pose, so
        // after scaling they match the rectangle from bounds up to rounding.
        int width = client.font.width(text) + 20;
        int height = 20;
        Bounds bounds = bounds(text, graphics.guiWidth(), graphics.guiHeight());
        graphics.pose().pushMatrix();
        graphics.pose().translate(bounds.x, bounds.y);
        graphics.pose().scale(layout.scale);
        int shadowAlpha = Math.round(panelAlpha * 0.55F);
        // The border is 24 stronger than the panel, capped at 255 so it stays a valid byte.
        int borderAlpha = Math.min(255, panelAlpha + 24);
        // A drop shadow offset by 1 right and 2 down, at 55% of the panel alpha.
        graphics.fill(1, 2, width + 2, height + 2, SkyLumeTheme.withAlpha(0xFF000000, shadowAlpha));
        graphics.fill(0, 0, width, height, SkyLumeTheme.withAlpha(palette.slot, panelAlpha));
        graphics.fill(0, 0, width, 1, SkyLumeTheme.withAlpha(palette.header, borderAlpha));
        graphics.fill(0, height - 1, width, height, SkyLumeTheme.withAlpha(palette.header, borderAlpha));
        // The two-pixel accent bar on the left follows the text alpha, not the panel alpha.
        graphics.fill(0, 0, 2, height, SkyLumeTheme.withAlpha(palette.highlight, textAlpha));

        if (selected) {
            graphics.fill(0, 0, width, 1, palette.highlight);
            graphics.fill(0, 0, 1, height, palette.highlight);
            graphics.fill(0, height - 1, width, height, palette.highlight);
            graphics.fill(width - 1, 0, width, height, palette.highlight);
        }

        graphics.text(client.font, text, 9, 6, SkyLumeTheme.withAlpha(palette.text, textAlpha));
        graphics.pose().popMatrix();
    }

    private static Component displayText(FeedbackNoticeState.Notice<Component> notice) {
        if (notice.repetitions() <= 1) {
            return notice.value();
        }

        // Copies the stored component before appending, so repeated frames do not keep adding
        // counters; three repetitions show a grey "  ×3".
        return notice.value().copy().append(Component.literal("  ×" + notice.repetitions()).withStyle(ChatFormatting.GRAY));
    }

    private static Component branded(Component message) {
        // Copies PREFIX and the message so that appending never changes the shared constant or the
        // caller's component.
        return Component.empty().append(PREFIX.copy()).append(message.copy());
    }

    private static int clamp(int value, int minimum, int maximum) {
        // When the range is empty because the box is larger than the screen, the minimum wins,
        // pinning the box to the top-left edge.
        if (maximum < minimum) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    public record Bounds(int x, int y, int width, int height) {
        public boolean contains(double mouseX, double mouseY) {
            // The right and bottom edges are exclusive, so a point exactly at x + width misses.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }
}
