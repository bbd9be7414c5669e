/*
 * Plays companion animation clips in a preview screen. The user can step through every
 * CompanionAnimationClip, pause, replay, and cycle the animation level. The selected clip is drawn
 * twice by EnderlingRenderer.previewAnimation: once in a large, height-dependent box and once in a
 * 48 px box. Playback time is derived only from startedAt and pausedAt. Every button that changes
 * that state calls rebuildWidgets, so labels such as Pause/Play and the level name are read again
 * from the fields.
 */
package no.beldetra.skylume;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.companion.CompanionAnimationClip;
import no.beldetra.skylume.companion.CompanionAnimationLevel;

public final class EnderlingAnimationScreen extends SkyLumeScreen {
    private final Screen parent;
    private static final CompanionAnimationClip[] CLIPS = CompanionAnimationClip.values();
    /**
     * Opens on the third clip (index 2). Rendering indexes CLIPS directly, so the clip enum needs
     * at least three values.
     */
    private int selected = 2;
    private CompanionAnimationLevel level = CompanionAnimationLevel.FULL;
    private long startedAt = millis();
    /**
     * -1 means playing; otherwise it holds the millis() value at which the pause began.
     */
    private long pausedAt = -1L;

    public EnderlingAnimationScreen(Screen parent) { super(Component.literal("Enderling animations")); this.parent = parent; }

    @Override protected void init() {
        // Content width is capped at 320 and keeps a 12 px margin on each side, split into three
        // columns with two 6 px gaps. Example: width 400 gives content 320 and buttonWidth (320 -
        // 12) / 3 = 102.
        int content = Math.min(320, width - 24);
        int x = (width - content) / 2;
        int gap = 6;
        int buttonWidth = (content - gap * 2) / 3;
        int y = height - 68;
        addRenderableWidget(SkyLumeButton.builder(Component.literal("< Previous"), b -> change(-1)).bounds(x, y, buttonWidth, 20).build());
        // The label is fixed when init runs, which is why the toggle rebuilds widgets after
        // flipping state.
        addRenderableWidget(SkyLumeButton.builder(Component.literal(pausedAt < 0 ? "Pause" : "Play"), b -> {
            if (pausedAt < 0) pausedAt = millis();
            else { startedAt += millis() - pausedAt; pausedAt = -1; }
            rebuildWidgets();
        }).bounds(x + buttonWidth + gap, y, buttonWidth, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.literal("Next >"), b -> change(1)).bounds(x + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.literal(label(level.name())), b -> {
            // Advances to the next level ordinal and wraps back to the first after the last.
            level = CompanionAnimationLevel.values()[(level.ordinal() + 1) % CompanionAnimationLevel.values().length];
            rebuildWidgets();
        }).bounds(x, y + 26, buttonWidth, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.literal("Replay"), b -> { startedAt = millis(); pausedAt = -1; rebuildWidgets(); }).bounds(x + buttonWidth + gap, y + 26, buttonWidth, 20).build());
        addRenderableWidget(SkyLumeButton.builder(Component.translatable("gui.done"), b -> onClose()).bounds(x + (buttonWidth + gap) * 2, y + 26, buttonWidth, 20).build());
    }

    private void change(int direction) {
        // floorMod wraps in both directions, so going back from index 0 selects the last clip
        // instead of going negative.
        selected = Math.floorMod(selected + direction, CLIPS.length);
        startedAt = millis();
        pausedAt = -1;
        rebuildWidgets();
    }

    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        graphics.fill(0, 0, width, height, 0xFF000000 | palette.panel);
        graphics.centeredText(font, title, width / 2, 14, palette.highlight);
        CompanionAnimationClip clip = CLIPS[selected];
        graphics.centeredText(font, Component.literal(label(clip.name()) + "  (" + (selected + 1) + "/" + CLIPS.length + ")"), width / 2, 36, palette.text);
        // The large preview side is height - 162, clamped to 32..144. Example: height 240 gives
        // 78.
        int stage = Math.max(32, Math.min(144, height - 162));
        int centerY = height - 94;
        int centerX = width / 2;
        // While paused, elapsed time is measured to pausedAt, which freezes the frame.
        long contentMillis = (pausedAt < 0 ? millis() : pausedAt) - startedAt;
        // The large preview's right edge sits 12 px left of center. The second preview is a fixed
        // 48x48 box right of center, matching the HUD size.
        EnderlingRenderer.previewAnimation(graphics, new HudWidgets.Bounds(centerX - stage - 12, centerY - stage, stage, stage), clip, contentMillis, level);
        EnderlingRenderer.previewAnimation(graphics, new HudWidgets.Bounds(centerX + 28, centerY - 48, 48, 48), clip, contentMillis, level);
        graphics.centeredText(font, Component.literal("Detail"), centerX - stage / 2 - 12, centerY + 6, palette.muted);
        graphics.centeredText(font, Component.literal("HUD size"), centerX + 52, centerY + 6, palette.muted);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Uses the monotonic nanoTime clock, so wall-clock adjustments cannot make playback jump.
     */
    private static long millis() { return System.nanoTime() / 1_000_000L; }
    /**
     * Turns an enum name into a label by lowercasing, swapping underscores for spaces and
     * capitalising the first letter, e.g. "SOME_NAME" becomes "Some name". An empty string would
     * throw at charAt(0).
     */
    private static String label(String raw) { String text = raw.toLowerCase(Locale.ROOT).replace('_', ' '); return Character.toUpperCase(text.charAt(0)) + text.substring(1); }
}
