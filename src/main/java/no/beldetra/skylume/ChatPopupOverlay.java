/*
 * Keeps a short stack of chat popups and draws them as fading cards on the HUD. show() builds a
 * notice from a matched message, its optional rule and the global settings, pushes it onto the
 * front of a static deque capped at three, and plays the chosen sound. extractOnScreen() then
 * drops expired notices, measures each one with model() and draws them stacked downward from a
 * layout anchor through render(). The editor helpers measure a fixed sample card against the same
 * layout, so placement in the editor and on-screen drawing agree.
 */
package no.beldetra.skylume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import no.beldetra.skylume.chat.rules.ChatMatchRule;
import no.beldetra.skylume.chat.rules.ChatPopupSound;
import no.beldetra.skylume.chat.toasts.ChatToastMatcher;

public final class ChatPopupOverlay {
    public static final Component EDITOR_TITLE = Component.literal("SkyLume message popup");
    public static final Component EDITOR_MESSAGE = Component.literal("Your matched chat notification appears here.");

    private static final int MAX_VISIBLE = 3;
    private static final int CONTENT_WIDTH = 300;
    private static final int FADE_IN_MILLIS = 160;
    private static final int FADE_OUT_MILLIS = 350;
    private static final int MARQUEE_PAUSE_PIXELS = 55;
    /**
     * Newest notice first: show() adds at the head and trims the tail, so a fourth notice pushes
     * out the oldest, and iteration order is top-to-bottom drawing order.
     */
    private static final Deque<Notice> NOTICES = new ArrayDeque<>();

    private ChatPopupOverlay() {
    }

    /**
     * A non-null rule supplies bold, scrolling, opacity, sound, name, title and message template;
     * with a null rule each falls back to the global defaults. A null message or reason, or
     * Reason.NONE, shows nothing and plays no sound.
     */
    public static void show(Component originalMessage, ChatToastMatcher.Reason reason, ChatMatchRule rule) {
        if (originalMessage == null || reason == null || reason == ChatToastMatcher.Reason.NONE) {
            return;
        }
        SkyLumeSettings config = SkyLumeSettings.get();
        boolean bold = rule == null ? config.chatPopupDefaultBold : rule.popupBold;
        boolean scrolling = rule == null ? config.chatPopupDefaultScrolling : rule.popupScrolling;
        // A negative opacity on the rule means it defers to the global background opacity.
        int backgroundOpacity = rule == null || rule.popupBackgroundOpacity < 0
                ? config.chatPopupBackgroundOpacity
                : rule.popupBackgroundOpacity;
        ChatPopupSound sound = rule == null
                ? ChatPopupSound.fromConfig(config.chatPopupDefaultSound)
                : rule.popupSound;
        String reasonName = displayReason(reason);
        String ruleName = rule == null || rule.name == null || rule.name.isBlank() ? reasonName : rule.name;
        String configuredTitle = rule == null ? "" : rule.popupTitle;
        // Title precedence: the rule's non-blank popupTitle, then the rule name (or the reason's
        // display text if the name is blank), and with no rule a translation key built from the
        // lower-cased reason name.
        Component title = configuredTitle == null || configuredTitle.isBlank()
                ? rule == null
                ? Component.translatable("skylume.chat.toast." + reason.name().toLowerCase(Locale.ROOT))
                : Component.literal(ruleName)
                : Component.literal(configuredTitle);
        String template = rule == null || rule.popupMessage == null || rule.popupMessage.isBlank()
                ? "{message}" : rule.popupMessage;
        // {message} is substituted first, so placeholder text that appears inside the chat message
        // itself is also expanded by the later replacements.
        String renderedText = template
                .replace("{message}", originalMessage.getString())
                .replace("{rule}", ruleName)
                .replace("{reason}", reasonName);
        // Example: with a preview length of 5, a 10-character text keeps its first 4 characters
        // plus an ellipsis.
        Component message = Component.literal(trim(renderedText, config.chatPopupPreviewLength));
        if (bold) {
            title = title.copy().withStyle(ChatFormatting.BOLD);
            message = message.copy().withStyle(ChatFormatting.BOLD);
        }
        // The nanoTime stamp is the only clock used for expiry and fading, so the age is
        // unaffected by wall-clock changes.
        NOTICES.addFirst(new Notice(title, message, System.nanoTime(), scrolling, backgroundOpacity));
        while (NOTICES.size() > MAX_VISIBLE) {
            NOTICES.removeLast();
        }
        playSound(sound);
    }

    public static void previewSound(ChatPopupSound sound) {
        playSound(sound);
    }

    public static void clear() {
        NOTICES.clear();
    }

    /**
     * Unlike extractOnScreen, this only checks ages and leaves expired notices in the deque.
     */
    public static boolean hasActiveNotice() {
        if (NOTICES.isEmpty()) {
            return false;
        }
        long now = System.nanoTime();
        // The duration setting is in seconds; 5 becomes 5000 ms.
        long duration = SkyLumeSettings.get().chatPopupDurationSeconds * 1000L;
        return NOTICES.stream().anyMatch(notice -> elapsedMillis(now, notice) < duration);
    }

    /**
     * HUD path: skipped while any screen is open, whereas extractOnScreen can be called directly
     * from a screen.
     */
    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (Minecraft.getInstance().screen != null) {
            return;
        }
        extractOnScreen(graphics);
    }

    public static void extractOnScreen(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings config = SkyLumeSettings.get();
        // When popups are off, there is no player or the GUI is hidden, nothing is drawn and
        // expired notices are not pruned either.
        if (!config.chatPopupsEnabled || client.player == null || client.options.hideGui) {
            return;
        }

        long now = System.nanoTime();
        long duration = config.chatPopupDurationSeconds * 1000L;
        NOTICES.removeIf(notice -> elapsedMillis(now, notice) >= duration);
        if (NOTICES.isEmpty()) {
            return;
        }

        List<RenderedNotice> notices = new ArrayList<>();
        for (Notice notice : NOTICES) {
            notices.add(model(notice.title, notice.message, graphics.guiWidth(), notice.scrolling));
        }
        // Cards are separated by 6 pixels, and the trailing gap is subtracted: heights 40 and 50
        // give 46 + 56 - 6 = 96.
        int totalHeight = notices.stream().mapToInt(notice -> notice.height + 6).sum() - 6;
        SkyLumeSettings.WidgetLayout layout = config.chatPopupLayout;
        int scaledWidth = Math.round(notices.stream().mapToInt(notice -> notice.width).max().orElse(CONTENT_WIDTH) * layout.scale);
        int scaledHeight = Math.round(totalHeight * layout.scale);
        // A negative x centres the stack; otherwise x is the stack's centre, clamped so the widest
        // scaled card stays on screen.
        int centerX = layout.x < 0
                ? graphics.guiWidth() / 2
                : clamp(layout.x, scaledWidth / 2, graphics.guiWidth() - scaledWidth / 2);
        // A negative y places the stack 36 pixels above vertical centre but never above 24: gui
        // height 240 and stack height 40 give (200 / 2) - 36 = 64.
        int baseY = layout.y < 0
                ? Math.max(24, (graphics.guiHeight() - scaledHeight) / 2 - 36)
                : clamp(layout.y, 0, Math.max(0, graphics.guiHeight() - scaledHeight));
        int offset = 0;
        int index = 0;
        for (Notice notice : NOTICES) {
            RenderedNotice model = notices.get(index++);
            long age = elapsedMillis(now, notice);
            float alpha = alpha(age, duration);
            // The offset is accumulated in unscaled units and scaled only at placement, so the
            // gaps grow and shrink with the cards.
            render(graphics, model, centerX, baseY + Math.round(offset * layout.scale), alpha,
                    false, age, notice.backgroundOpacity);
            offset += model.height + 6;
        }
    }

    public static void renderEditorPreview(GuiGraphicsExtractor graphics, boolean selected) {
        SkyLumeSettings config = SkyLumeSettings.get();
        Component title = EDITOR_TITLE;
        Component message = EDITOR_MESSAGE;
        if (config.chatPopupDefaultBold) {
            title = title.copy().withStyle(ChatFormatting.BOLD);
            message = message.copy().withStyle(ChatFormatting.BOLD);
        }
        RenderedNotice model = model(title, message, graphics.guiWidth(), config.chatPopupDefaultScrolling);
        Bounds bounds = bounds(graphics.guiWidth(), graphics.guiHeight());
        // Wall-clock milliseconds drive the marquee here, so the preview keeps scrolling
        // indefinitely at full opacity instead of expiring.
        render(graphics, model, bounds.x + bounds.width / 2, bounds.y, 1.0F, selected,
                System.currentTimeMillis(), config.chatPopupBackgroundOpacity);
    }

    /**
     * Measures the sample editor card and applies the same anchor rules as extractOnScreen,
     * returning its scaled screen rectangle.
     */
    public static Bounds bounds(int screenWidth, int screenHeight) {
        SkyLumeSettings config = SkyLumeSettings.get();
        RenderedNotice model = model(EDITOR_TITLE, EDITOR_MESSAGE, screenWidth, config.chatPopupDefaultScrolling);
        SkyLumeSettings.WidgetLayout layout = config.chatPopupLayout;
        int width = Math.round(model.width * layout.scale);
        int height = Math.round(model.height * layout.scale);
        int centerX = layout.x < 0 ? screenWidth / 2 : clamp(layout.x, width / 2, screenWidth - width / 2);
        int y = layout.y < 0 ? Math.max(24, (screenHeight - height) / 2 - 36)
                : clamp(layout.y, 0, Math.max(0, screenHeight - height));
        return new Bounds(centerX - width / 2, y, width, height);
    }

    public static void setEditorPosition(int left, int top, int width, int screenWidth, int screenHeight) {
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().chatPopupLayout;
        // layout.x is read as the card's centre everywhere, so the dragged left edge is converted
        // to a centre before storing.
        layout.x = clamp(left + width / 2, width / 2, screenWidth - width / 2);
        layout.y = clamp(top, 0, Math.max(0, screenHeight - Math.round(46 * layout.scale)));
    }

    public static void resetEditorPosition() {
        // Coordinates of -1 select the default centred placement, and the scale returns to 1.
        SkyLumeSettings.get().chatPopupLayout = new SkyLumeSettings.WidgetLayout(-1, -1, 1.0F);
    }

    /**
     * Scrolling cards keep the message on one line with a fixed height of 40 and record the full
     * message width; wrapped cards keep at most three lines at 10 pixels each plus 30 of padding,
     * so two lines give height 50.
     */
    private static RenderedNotice model(Component title, Component message, int screenWidth, boolean scrolling) {
        Minecraft client = Minecraft.getInstance();
        // The width limit stays between 160 and 300: screen width 250 gives 210, and 150 gives
        // 160.
        int maximumWidth = Math.max(160, Math.min(CONTENT_WIDTH, screenWidth - 40));
        if (scrolling) {
            int messageWidth = client.font.width(message);
            int contentWidth = Math.max(client.font.width(title), Math.min(messageWidth, maximumWidth - 20));
            int width = Math.max(180, Math.min(maximumWidth, contentWidth + 20));
            return new RenderedNotice(title, List.of(message.getVisualOrderText()), width, 22 + 10 + 8, true, messageWidth);
        }
        List<FormattedCharSequence> lines = client.font.split(message, maximumWidth - 20);
        // Lines past the third are dropped without any marker.
        if (lines.size() > 3) {
            lines = new ArrayList<>(lines.subList(0, 3));
        }
        int contentWidth = client.font.width(title);
        for (FormattedCharSequence line : lines) {
            contentWidth = Math.max(contentWidth, client.font.width(line));
        }
        int width = Math.max(180, Math.min(maximumWidth, contentWidth + 20));
        // Math.max keeps room for one line when splitting yields none.
        int height = 22 + Math.max(1, lines.size()) * 10 + 8;
        return new RenderedNotice(title, List.copyOf(lines), width, height, false, contentWidth);
    }

    /**
     * Draws at (left, y) in unscaled local coordinates under a scale transform; the background
     * layers are an offset shadow, the body, a left accent bar and a fainter top accent line.
     */
    private static void render(GuiGraphicsExtractor graphics, RenderedNotice model, int centerX, int y,
            float alpha, boolean selected, long scrollMillis, int backgroundOpacity) {
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings config = SkyLumeSettings.get();
        SkyLumeSettings.WidgetLayout layout = config.chatPopupLayout;
        int scaledWidth = Math.round(model.width * layout.scale);
        int left = centerX - scaledWidth / 2;
        // The opacity percentage is clamped to 0..100 and multiplied into only the background, so
        // text still fades in and out when the background is fully transparent.
        float opacity = Math.max(0, Math.min(100, backgroundOpacity)) / 100.0F;
        float backgroundAlpha = alpha * opacity;
        graphics.pose().pushMatrix();
        graphics.pose().translate(left, y);
        graphics.pose().scale(layout.scale);
        if (backgroundAlpha > 0.0F) {
            graphics.fill(2, 3, model.width + 2, model.height + 3, fade(0xA0000000, backgroundAlpha));
            graphics.fill(0, 0, model.width, model.height, fade(config.chatPopupBackgroundColor, backgroundAlpha));
            graphics.fill(0, 0, 4, model.height, fade(config.chatPopupAccentColor, backgroundAlpha));
            graphics.fill(4, 0, model.width, 1, fade(config.chatPopupAccentColor, backgroundAlpha * 0.65F));
        }
        if (selected) {
            graphics.outline(0, 0, model.width, model.height, 0xFFFFFFFF);
        }
        graphics.text(client.font, model.title, 11, 7, fade(config.chatPopupTitleColor, alpha), false);
        graphics.pose().popMatrix();
        if (model.scrolling) {
            // The clip rectangle is built from left and y plus insets multiplied by the scale,
            // with the card's pose already popped.
            int clipLeft = left + Math.round(11 * layout.scale);
            int clipTop = y + Math.round(20 * layout.scale);
            int clipRight = left + Math.round((model.width - 9) * layout.scale);
            int clipBottom = y + Math.round((model.height - 6) * layout.scale);
            graphics.enableScissor(clipLeft, clipTop, clipRight, clipBottom);
            graphics.pose().pushMatrix();
            graphics.pose().translate(left, y);
            graphics.pose().scale(layout.scale);
            int availableWidth = model.width - 20;
            // Only the overflow scrolls: a 400-pixel message in a 300-wide card (280 visible)
            // moves up to 120 pixels.
            int scrollDistance = Math.max(0, model.messageWidth - availableWidth);
            int offset = marqueeOffset(scrollMillis, scrollDistance, config.chatPopupScrollSpeed);
            graphics.text(client.font, model.lines.getFirst(), 11 - offset, 22,
                    fade(config.chatPopupTextColor, alpha), false);
            graphics.pose().popMatrix();
            graphics.disableScissor();
            return;
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(left, y);
        graphics.pose().scale(layout.scale);
        int lineY = 22;
        for (FormattedCharSequence line : model.lines) {
            graphics.text(client.font, line, 11, lineY, fade(config.chatPopupTextColor, alpha), false);
            lineY += 10;
        }
        graphics.pose().popMatrix();
    }

    // Back-and-forth scroll offset that rests briefly at both ends.
    private static int marqueeOffset(long elapsedMillis, int scrollDistance, int speed) {
        if (scrollDistance <= 0) {
            return 0;
        }
        // Speed is pixels per second, at least 10. Each leg spans scrollDistance plus the pause,
        // and subtracting half the pause before clamping holds the offset at 0 or at the end for
        // MARQUEE_PAUSE_PIXELS of travel. With speed 40 and distance 120, at 2000 ms the travel is
        // 80 and the offset is round(80 - 27.5) = 53.
        double travelled = elapsedMillis * Math.max(10, speed) / 1000.0;
        double cycle = scrollDistance + MARQUEE_PAUSE_PIXELS;
        double position = travelled % (cycle * 2);
        double bounced = position <= cycle ? position : cycle * 2 - position;
        return Math.min(scrollDistance, Math.max(0, (int) Math.round(bounced - MARQUEE_PAUSE_PIXELS / 2.0)));
    }

    private static void playSound(ChatPopupSound sound) {
        if (sound == null || sound == ChatPopupSound.NONE) {
            return;
        }
        SkyLumeSettings config = SkyLumeSettings.get();
        // Volume is a percentage; zero or below plays nothing.
        float volume = config.chatPopupSoundVolume / 100.0F;
        if (volume <= 0.0F) {
            return;
        }
        // The NONE arm only satisfies the exhaustive switch, since NONE has already returned
        // above; the goat horn uses the first listed variant.
        SoundEvent event = switch (sound) {
            case NONE -> null;
            case DING -> SoundEvents.ARROW_HIT_PLAYER;
            case BELL -> SoundEvents.BELL_BLOCK;
            case PLING -> SoundEvents.NOTE_BLOCK_PLING.value();
            case GOAT_HORN -> SoundEvents.GOAT_HORN_SOUND_VARIANTS.getFirst().value();
        };
        if (event != null) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, 1.0F, volume));
        }
    }

    private static String displayReason(ChatToastMatcher.Reason reason) {
        // FOO_BAR becomes "Foo bar".
        String value = reason.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Fades in linearly over 160 ms and out over the last 350 ms; the fade-out never starts before
     * the fade-in ends. With 5000 ms, the result is 0.5 at 80 ms and at 4825 ms.
     */
    private static float alpha(long elapsedMillis, long durationMillis) {
        if (elapsedMillis < 0 || elapsedMillis >= durationMillis) {
            return 0.0F;
        }
        if (elapsedMillis < FADE_IN_MILLIS) {
            return elapsedMillis / (float) FADE_IN_MILLIS;
        }
        long fadeOutStart = Math.max(FADE_IN_MILLIS, durationMillis - FADE_OUT_MILLIS);
        if (elapsedMillis > fadeOutStart) {
            return (durationMillis - elapsedMillis) / (float) (durationMillis - fadeOutStart);
        }
        return 1.0F;
    }

    private static long elapsedMillis(long now, Notice notice) {
        // Integer division truncates toward whole milliseconds.
        return (now - notice.shownAtNanos) / 1_000_000L;
    }

    private static int fade(int color, float multiplier) {
        // The unsigned shift reads the alpha byte without sign extension; only that byte is
        // scaled, so 0xA0 at 0.5 becomes 0x50 and the RGB part is kept.
        int alpha = color >>> 24;
        int adjusted = Math.max(0, Math.min(255, Math.round(alpha * multiplier)));
        return (adjusted << 24) | (color & 0x00FFFFFF);
    }

    private static String trim(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        // At least one character is kept before the ellipsis, so a limit of 1 or less still yields
        // two characters.
        return text.substring(0, Math.max(1, maxLength - 1)) + '\u2026';
    }

    private static int clamp(int value, int minimum, int maximum) {
        // When the range is empty, as with a card wider than the screen, the minimum wins.
        if (maximum < minimum) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Title, message, scrolling and opacity are captured when shown, while duration, colours and
     * layout are read from settings on every frame.
     */
    private record Notice(Component title, Component message, long shownAtNanos, boolean scrolling,
            int backgroundOpacity) {
    }

    /**
     * Width and height are unscaled; messageWidth is the full message width when scrolling and the
     * widest drawn line otherwise.
     */
    private record RenderedNotice(Component title, List<FormattedCharSequence> lines, int width, int height,
            boolean scrolling, int messageWidth) {
    }

    public record Bounds(int x, int y, int width, int height) {
        public boolean contains(double pointerX, double pointerY) {
            // Half-open on the right and bottom edges.
            return pointerX >= x && pointerX < x + width && pointerY >= y && pointerY < y + height;
        }
    }
}
