/*
 * Draws the Enderling companion on the HUD. A sprite atlas is chosen once from the resource
 * manager, and the widget is placed as a square from the user's layout settings. Each frame
 * samples the shared animator for frame, clip, state, progress and pose, then draws the sprite,
 * optional blink lids, a selection outline, reaction pixels and the speech bubble. validateTexture
 * must run before any drawing happens: textureAvailable starts false, so every entry point returns
 * early until a check finds an atlas. The sprite is drawn inside a pushed pose matrix, so body
 * offsets and squash scaling stay local to it.
 */
package no.beldetra.skylume;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;

import no.beldetra.skylume.companion.CompanionAnimationClip;
import no.beldetra.skylume.companion.CompanionAnimationLevel;
import no.beldetra.skylume.companion.CompanionBlink;
import no.beldetra.skylume.companion.CompanionFrame;
import no.beldetra.skylume.companion.CompanionMotion;
import no.beldetra.skylume.companion.CompanionPose;
import no.beldetra.skylume.companion.CompanionSpeech;
import no.beldetra.skylume.companion.CompanionSpeechBubbleLayout;
import no.beldetra.skylume.companion.CompanionState;

/**
 * The 48x48 Enderling companion sprite, its procedural companion pixels and its speech bubble.
 */
public final class EnderlingRenderer {
    /**
     * Side length in GUI pixels before the layout scale is applied; a scale of 1.5 gives a
     * 72-pixel widget.
     */
    public static final int LOGICAL_SIZE = 48;
    /**
     * Gap from the right screen edge used for the default position.
     */
    private static final int EDGE_MARGIN = 10;
    /**
     * Gap from the bottom screen edge for the default position, which keeps the sprite above the
     * hotbar.
     */
    private static final int HOTBAR_CLEARANCE = 54;
    /** Primary pose atlas. */
    private static final Identifier PERSONALITY_ATLAS =
        Identifier.fromNamespaceAndPath("skylume", "textures/gui/enderling_personality_atlas.png");
    /** Original 3x2 atlas; used as a fallback when the primary atlas is missing. */
    private static final Identifier LEGACY_ATLAS =
        Identifier.fromNamespaceAndPath("skylume", "textures/gui/enderling_atlas.png");
    /**
     * Written only by validateTexture and read by every draw path; activeAtlas and legacyAtlas are
     * always set together there.
     */
    private static Identifier activeAtlas = PERSONALITY_ATLAS;
    private static boolean legacyAtlas;
    private static boolean textureAvailable;

    private EnderlingRenderer() {
    }

    /**
     * A null manager counts as both atlases missing, which disables rendering. When both atlases
     * exist the primary one wins; the legacy atlas is used only when it alone is present.
     */
    public static void validateTexture(ResourceManager resourceManager) {
        boolean personalityAvailable = resourceManager != null
            && resourceManager.getResource(PERSONALITY_ATLAS).isPresent();
        boolean fallbackAvailable = resourceManager != null
            && resourceManager.getResource(LEGACY_ATLAS).isPresent();
        textureAvailable = personalityAvailable || fallbackAvailable;
        legacyAtlas = !personalityAvailable && fallbackAvailable;
        activeAtlas = legacyAtlas ? LEGACY_ATLAS : PERSONALITY_ATLAS;
        if (!textureAvailable) {
            SkyLumeClient.LOGGER.error("Both Enderling atlases are missing; companion rendering is disabled");
        } else if (legacyAtlas) {
            SkyLumeClient.LOGGER.warn("Enderling V3 atlas missing; using the original 3x2 fallback");
        }
    }

    /**
     * A negative layout x or y selects the default bottom-right spot; explicit values are clamped
     * so the square stays on screen, with the clamp maximum floored at 0 when the screen is
     * smaller than the widget. Example: on a 480x270 screen at scale 1, size is 48, default x is
     * 480-48-10=422 and default y is 270-48-54=168.
     */
    public static HudWidgets.Bounds bounds() {
        Minecraft client = Minecraft.getInstance();
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().enderlingLayout;
        // Floored at 1 so a tiny scale that rounds to zero still yields a drawable square.
        int size = Math.max(1, Math.round(LOGICAL_SIZE * layout.scale));
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        int defaultX = Math.max(0, screenWidth - size - EDGE_MARGIN);
        int defaultY = Math.max(0, screenHeight - size - HOTBAR_CLEARANCE);
        int x = layout.x < 0 ? defaultX : clamp(layout.x, 0, Math.max(0, screenWidth - size));
        int y = layout.y < 0 ? defaultY : clamp(layout.y, 0, Math.max(0, screenHeight - size));
        return new HudWidgets.Bounds(x, y, size, size);
    }

    /**
     * Preview mode skips the HUD visibility check, so the companion can be shown even when
     * shouldRenderHud would hide it.
     */
    public static void render(GuiGraphicsExtractor graphics, boolean preview, boolean selected) {
        if (!textureAvailable) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (!preview && !EnderlingCompanion.shouldRenderHud(client)) {
            return;
        }
        renderVisible(graphics, preview, selected);
    }

    /**
     * Entry point for drawing over screens; it never uses preview mode or the selection outline.
     */
    public static void renderOnScreen(GuiGraphicsExtractor graphics) {
        if (!textureAvailable || !EnderlingCompanion.shouldRenderOnScreen(Minecraft.getInstance())) {
            return;
        }
        renderVisible(graphics, false, false);
    }

    private static void renderVisible(GuiGraphicsExtractor graphics, boolean preview, boolean selected) {
        // One timestamp feeds every sample below, so frame, progress and pose all describe the
        // same instant.
        long now = System.currentTimeMillis();
        CompanionAnimationLevel level = EnderlingCompanion.animationLevel();
        // Advances the animator first, because the frame, clip, state and pose reads below reflect
        // whatever this update decides.
        EnderlingCompanion.animator().update(now, level);
        CompanionFrame frame = EnderlingCompanion.animator().frame(now, level);
        CompanionAnimationClip clip = EnderlingCompanion.animator().clip();
        CompanionState state = EnderlingCompanion.animator().state();
        float progress = EnderlingCompanion.animator().progress(now);
        CompanionPose pose = EnderlingCompanion.animator().pose(now, level);

        HudWidgets.Bounds bounds = bounds();
        drawSprite(graphics, bounds, frame, clip, progress, level, pose);
        if (selected) {
            drawSelection(graphics, bounds);
        }
        // Outside preview, reaction pixels are always attempted; in preview they are attempted
        // only during a click reaction.
        if (!preview || state == CompanionState.CLICK_REACTION) {
            drawReactionPixels(graphics, bounds, state, progress, level);
        }
        if (!preview) {
            drawSpeechBubble(graphics, bounds, EnderlingCompanion.activeSpeech(now), now);
        }
    }

    /**
     * Plays a chosen clip from an elapsed time without touching the shared animator. A looping
     * clip wraps, so 1500 ms of a 1000 ms clip gives progress 0.5; a non-looping clip holds at 1.
     * At level OFF the frame is frozen on IDLE_0.
     */
    public static void previewAnimation(GuiGraphicsExtractor graphics, HudWidgets.Bounds bounds,
            CompanionAnimationClip clip, long elapsed, CompanionAnimationLevel level) {
        if (!textureAvailable) {
            return;
        }
        float progress = clip.loop()
            ? (float) Math.floorMod(elapsed, clip.durationMillis()) / clip.durationMillis()
            : Math.clamp((float) elapsed / clip.durationMillis(), 0.0F, 1.0F);
        CompanionFrame frame = level == CompanionAnimationLevel.OFF ? CompanionFrame.IDLE_0 : clip.frameAt(elapsed);
        drawSprite(graphics, bounds, frame, clip, progress, level,
            CompanionPose.sample(clip, elapsed, progress, level));
    }

    private static void drawSprite(GuiGraphicsExtractor graphics, HudWidgets.Bounds bounds,
            CompanionFrame frame, CompanionAnimationClip clip, float progress,
            CompanionAnimationLevel level, CompanionPose pose) {
        CompanionMotion motion = pose.body();
        int size = bounds.width();
        int x = bounds.x();
        int y = bounds.y();
        graphics.pose().pushMatrix();
        // Converts logical motion offsets to screen pixels; at size 96 the factor is 2, so
        // motion.x 1.5 moves the sprite 3 pixels.
        float widgetScale = size / (float) LOGICAL_SIZE;
        graphics.pose().translate(x + motion.x() * widgetScale, y + motion.y() * widgetScale);
        // These three steps scale about the bottom centre of the widget, so a squash changes
        // height while the base stays on the same line.
        graphics.pose().translate(size / 2.0F, size);
        graphics.pose().scale(motion.scaleX(), motion.scaleY());
        graphics.pose().translate(-size / 2.0F, -size);
        // The legacy atlas has its own UV set and gets no mesh pose and no blink lids.
        if (legacyAtlas) {
            graphics.blit(activeAtlas, 0, 0, size, size, frame.legacyU0(), frame.legacyU1(),
                frame.legacyV0(), frame.legacyV1());
        } else if (level == CompanionAnimationLevel.OFF) {
            graphics.blit(activeAtlas, 0, 0, size, size, frame.u0(), frame.u1(),
                frame.v0(), frame.v1());
        } else {
            // At animated levels the blit runs inside withPose, so the mesh render state can apply
            // the sampled pose to this one draw.
            EnderlingMeshRenderState.withPose(pose, () -> graphics.blit(activeAtlas, 0, 0, size, size,
                frame.u0(), frame.u1(), frame.v0(), frame.v1()));
        }
        // Lids are drawn while the sprite matrix is still pushed, so they follow body motion and
        // squash.
        if (!legacyAtlas && level != CompanionAnimationLevel.OFF
                && clip == CompanionAnimationClip.BLINK) {
            drawStableBlink(graphics, size, progress, pose);
        }
        graphics.pose().popMatrix();
    }

    /** Draws eyelids in 64-unit sprite space, following the head's offset and rotation. */
    private static void drawStableBlink(GuiGraphicsExtractor graphics, int size,
            float progress, CompanionPose pose) {
        // A closure of zero or less means the eyes are fully open, so nothing is drawn.
        float closure = CompanionBlink.closure(progress);
        if (closure <= 0.0F) {
            return;
        }
        graphics.pose().pushMatrix();
        // Maps 64-unit sprite coordinates onto the widget size.
        graphics.pose().scale(size / 64.0F);
        // Rotates by the head angle about the pivot (38, 43), shifted down by headY, so the lids
        // move with the head.
        graphics.pose().translate(38.0F, 43.0F + pose.headY());
        graphics.pose().rotate(pose.headAngle());
        graphics.pose().translate(-38.0F, -43.0F);
        // Each lid starts at y 28 and grows downward to 9 units as closure reaches 1; x 34 and x
        // 47 are the left and right eye positions.
        fillSmoothRect(graphics, 34.0F, 28.0F, 6.0F, 9.0F * closure, 0xFF17151C);
        fillSmoothRect(graphics, 47.0F, 28.0F, 5.0F, 9.0F * closure, 0xFF17151C);
        graphics.pose().popMatrix();
    }

    /**
     * Fills a unit square under a translate and scale, so fractional positions and sizes go
     * through the matrix rather than integer fill arguments.
     */
    private static void fillSmoothRect(GuiGraphicsExtractor graphics, float x, float y,
            float width, float height, int color) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(width, height);
        graphics.fill(0, 0, 1, 1, color);
        graphics.pose().popMatrix();
    }

    /**
     * A one-pixel frame drawn just inside the bounds, one fill per side.
     */
    private static void drawSelection(GuiGraphicsExtractor graphics, HudWidgets.Bounds bounds) {
        int color = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI).highlight;
        graphics.fill(bounds.x(), bounds.y(), bounds.right(), bounds.y() + 1, color);
        graphics.fill(bounds.x(), bounds.bottom() - 1, bounds.right(), bounds.bottom(), color);
        graphics.fill(bounds.x(), bounds.y(), bounds.x() + 1, bounds.bottom(), color);
        graphics.fill(bounds.right() - 1, bounds.y(), bounds.right(), bounds.bottom(), color);
    }

    private static void drawReactionPixels(GuiGraphicsExtractor graphics, HudWidgets.Bounds bounds,
            CompanionState state, float progress, CompanionAnimationLevel level) {
        // Drawn only at the FULL animation level with the particle setting on, and then only for
        // the three states checked next.
        if (level != CompanionAnimationLevel.FULL || !SkyLumeSettings.get().enderlingParticles) {
            return;
        }
        if (state != CompanionState.HAPPY
                && state != CompanionState.EXCITED
                && state != CompanionState.ALERT) {
            return;
        }
        // The pulse of progress sets alpha, which is shifted into the top byte over a fixed RGB.
        int alpha = Math.round(255.0F * CompanionPose.pulse(progress));
        int color = (alpha << 24) | 0x00B24CFF;
        // Lift goes from 0 to 4 pixels as progress runs from 0 to 1, so both specks rise over the
        // clip.
        int lift = Math.round(progress * 4.0F);
        graphics.fill(bounds.x() + 4, bounds.y() + 9 - lift, bounds.x() + 6, bounds.y() + 11 - lift, color);
        graphics.fill(bounds.right() - 5, bounds.y() + 4 - lift, bounds.right() - 4, bounds.y() + 5 - lift, color);
    }

    private static void drawSpeechBubble(GuiGraphicsExtractor graphics, HudWidgets.Bounds companion,
                                         CompanionSpeech speech, long nowMillis) {
        if (speech == null) {
            return;
        }
        float alpha = speech.alpha(nowMillis);
        if (alpha <= 0.0F) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Wraps the text to a width limit derived from the GUI width; an empty split result means
        // there is nothing to draw.
        int maxTextWidth = CompanionSpeechBubbleLayout.textWidthLimit(graphics.guiWidth());
        List<FormattedCharSequence> lines = client.font.split(Component.literal(speech.text()), maxTextWidth);
        if (lines.isEmpty()) {
            return;
        }
        int contentWidth = 0;
        for (FormattedCharSequence line : lines) {
            contentWidth = Math.max(contentWidth, client.font.width(line));
        }
        // The bubble size comes from the text: a 2-pixel gap between lines, 8 pixels of padding on
        // each side, and 12 extra pixels of height. Example: two lines with a line height of 9
        // give a step of 11 and a height of 34; a widest line of 100 gives a width of 116.
        int lineStep = client.font.lineHeight + 2;
        int width = contentWidth + 16;
        int height = lines.size() * lineStep + 12;
        CompanionSpeechBubbleLayout.Layout layout = CompanionSpeechBubbleLayout.compute(
            graphics.guiWidth(), graphics.guiHeight(), companion.x(), companion.y(),
            companion.width(), companion.height(), width, height);
        // Each part fades with the speech alpha; the panel peaks at 246 and the shadow at 72, so
        // both stay partly transparent even at full alpha.
        int panelAlpha = Math.round(alpha * 246.0F);
        int borderAlpha = Math.round(alpha * 255.0F);
        int textAlpha = Math.round(alpha * 255.0F);
        int shadowAlpha = Math.round(alpha * 72.0F);
        int cream = SkyLumeTheme.withAlpha(0xFFFFF4DE, panelAlpha);
        int outline = SkyLumeTheme.withAlpha(0xFF3B2A43, borderAlpha);
        int accent = SkyLumeTheme.withAlpha(0xFFB976FF, borderAlpha);
        int textColor = SkyLumeTheme.withAlpha(0xFF2B2330, textAlpha);
        float bubbleScale = speech.scale(nowMillis);
        graphics.pose().pushMatrix();
        // Scales about the tail base, so the bubble grows out of the point aimed at the companion.
        graphics.pose().translate(layout.tailBaseX(), layout.tailBaseY());
        graphics.pose().scale(bubbleScale, bubbleScale);
        graphics.pose().translate(-layout.tailBaseX(), -layout.tailBaseY());
        // The shadow is offset 1 pixel right and 2 pixels down and drawn first, so it sits beneath
        // everything else.
        fillPixelRoundedRect(graphics, layout.left() + 1, layout.top() + 2, layout.right() + 1,
            layout.bottom() + 2, SkyLumeTheme.withAlpha(0xFF000000, shadowAlpha));
        // The tail goes down before the panel, so the panel paints over any part of the tail that
        // overlaps it.
        drawBubbleTail(graphics, layout, outline, cream);
        fillPixelRoundedRect(graphics, layout.left(), layout.top(), layout.right(), layout.bottom(), outline);
        fillPixelRoundedRect(graphics, layout.left() + 1, layout.top() + 1, layout.right() - 1,
            layout.bottom() - 1, cream);
        // A one-pixel accent stripe along the top edge, up to 12 pixels wide, shortened on narrow
        // bubbles by the right-6 limit.
        graphics.fill(layout.left() + 6, layout.top() + 1,
            Math.min(layout.right() - 6, layout.left() + 18), layout.top() + 2, accent);
        int textY = layout.top() + 7;
        for (FormattedCharSequence line : lines) {
            graphics.text(client.font, line, layout.left() + 8, textY, textColor, false);
            textY += lineStep;
        }
        graphics.pose().popMatrix();
    }

    /**
     * Two overlapping fills form a cross that cuts 2 pixels off each corner; rectangles under 5
     * pixels in width or height become plain fills.
     */
    private static void fillPixelRoundedRect(GuiGraphicsExtractor graphics, int left, int top,
                                             int right, int bottom, int color) {
        if (right - left < 5 || bottom - top < 5) {
            graphics.fill(left, top, right, bottom, color);
            return;
        }
        graphics.fill(left + 2, top, right - 2, bottom, color);
        graphics.fill(left, top + 2, right, bottom - 2, color);
    }

    private static void drawBubbleTail(GuiGraphicsExtractor graphics, CompanionSpeechBubbleLayout.Layout layout,
                                       int outline, int cream) {
        int x = layout.tailBaseX();
        int y = layout.tailBaseY();
        // Each direction stacks three outline fills that narrow away from the base, with two cream
        // fills inside them; the default branch draws nothing.
        switch (layout.tailDirection()) {
            case RIGHT -> {
                graphics.fill(x - 1, y - 4, x + 2, y + 5, outline);
                graphics.fill(x + 1, y - 3, x + 4, y + 4, outline);
                graphics.fill(x + 3, y - 2, x + 7, y + 3, outline);
                graphics.fill(x, y - 2, x + 2, y + 3, cream);
                graphics.fill(x + 2, y - 1, x + 4, y + 2, cream);
            }
            case LEFT -> {
                graphics.fill(x - 1, y - 4, x + 2, y + 5, outline);
                graphics.fill(x - 3, y - 3, x, y + 4, outline);
                graphics.fill(x - 6, y - 2, x - 2, y + 3, outline);
                graphics.fill(x - 1, y - 2, x + 1, y + 3, cream);
                graphics.fill(x - 3, y - 1, x - 1, y + 2, cream);
            }
            case DOWN -> {
                graphics.fill(x - 4, y - 1, x + 5, y + 2, outline);
                graphics.fill(x - 3, y + 1, x + 4, y + 4, outline);
                graphics.fill(x - 2, y + 3, x + 3, y + 7, outline);
                graphics.fill(x - 2, y, x + 3, y + 2, cream);
                graphics.fill(x - 1, y + 2, x + 2, y + 4, cream);
            }
            case UP -> {
                graphics.fill(x - 4, y - 1, x + 5, y + 2, outline);
                graphics.fill(x - 3, y - 3, x + 4, y, outline);
                graphics.fill(x - 2, y - 6, x + 3, y - 2, outline);
                graphics.fill(x - 2, y - 1, x + 3, y + 1, cream);
                graphics.fill(x - 1, y - 3, x + 2, y - 1, cream);
            }
            default -> {
            }
        }
    }

    /**
     * If min exceeds max the result is min; both callers pass a max floored at 0 with min 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
