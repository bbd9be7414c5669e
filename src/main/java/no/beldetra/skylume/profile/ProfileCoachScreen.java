/*
 * Draws a centred panel with a summary of the profile coach state and up to three scrollable
 * recommendation cards, with Refresh and Done buttons. init subscribes to the service, replacing
 * any earlier subscription, and asks for a non-forced refresh. Each published state is copied into
 * a field and turns the refresh button off while LOADING. removed closes the subscription.
 * Geometry comes from layout(), recomputed each frame and on every scroll event, so the drawn
 * areas and the scroll hit area share the same bounds.
 */
package no.beldetra.skylume.profile;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import no.beldetra.skylume.SkyLumeButton;
import no.beldetra.skylume.SkyLumeScreen;
import no.beldetra.skylume.SkyLumeTheme;
import no.beldetra.skylume.state.StateSubscription;

/** Compact, responsive dashboard for normalized Hypixel profile data. */
public final class ProfileCoachScreen extends SkyLumeScreen {
    /**
     * Upper bounds of the panel; smaller windows get the window size minus a 20 px margin.
     */
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 472;

    private final Screen parent;
    /**
     * Only a starting value; subscribe in init calls the listener at once and overwrites it.
     */
    private ProfileCoachClientService.State state = ProfileCoachClientService.state();
    private StateSubscription subscription;
    private Button refreshButton;
    /**
     * Index of the first card shown; clamped each frame and on scroll.
     */
    private int recommendationScroll;

    public ProfileCoachScreen(Screen parent) {
        super(Component.translatable("skylume.profile.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init can run more than once for one screen, for example on resize, so the old listener
        // is closed first to avoid duplicates.
        if (subscription != null) {
            subscription.close();
        }
        subscription = ProfileCoachClientService.subscribe(next -> {
            state = next;
            // Null on the first init, because subscribe calls the listener before the button is
            // created below.
            if (refreshButton != null) {
                refreshButton.active = next.status() != ProfileCoachClientService.Status.LOADING;
            }
        });
        Layout layout = layout();
        int buttonY = layout.bottom - 28;
        refreshButton = addRenderableWidget(SkyLumeButton.builder(
                        Component.translatable("skylume.profile.refresh"),
                        button -> ProfileCoachClientService.refresh(true))
                .bounds(layout.left + 12, buttonY, 116, 20)
                .build());
        // Set directly because the listener ran before this button existed.
        refreshButton.active = state.status() != ProfileCoachClientService.Status.LOADING;
        addRenderableWidget(SkyLumeButton.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(layout.right - 128, buttonY, 116, 20)
                .build());
        // Non-forced: shows any cached data and fetches only when the cache is missing or stale.
        ProfileCoachClientService.refresh(false);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        // Dropping the subscription stops the service from calling back into a closed screen.
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
        super.removed();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Layout layout = layout();
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.DATA);
        // Panel, header and summary backgrounds are drawn before super so the buttons render above
        // them.
        graphics.fill(layout.left, layout.top, layout.right, layout.bottom, palette.panel);
        graphics.fill(layout.left + 2, layout.top + 2, layout.right - 2, layout.top + 30, palette.header);
        graphics.fill(layout.left + 10, layout.top + 38, layout.right - 10, layout.top + 84, palette.slot);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, layout.top + 11, palette.highlight);
        renderSummary(graphics, layout, palette);
        renderRecommendations(graphics, layout, palette);
        // Footer width is the panel width less 24 px of padding; ERROR status draws it in red.
        Component footer = Component.literal(fit(state.message(), layout.right - layout.left - 24));
        graphics.centeredText(font, footer, width / 2, layout.bottom - 39,
                state.status() == ProfileCoachClientService.Status.ERROR ? 0xFFFF7777 : palette.muted);
    }

    private void renderSummary(GuiGraphicsExtractor graphics, Layout layout, SkyLumeTheme.Palette palette) {
        ProfileSnapshot snapshot = state.snapshot();
        int x = layout.left + 20;
        int y = layout.top + 45;
        if (snapshot == null) {
            graphics.text(font, Component.translatable("skylume.profile.no_data"), x, y, palette.text, false);
            graphics.text(font, Component.translatable("skylume.profile.no_data.help"),
                    x, y + 14, palette.muted, false);
            return;
        }
        String profile = snapshot.profileName().isBlank() ? "Unknown" : snapshot.profileName();
        graphics.text(font, Component.translatable("skylume.profile.summary.profile", profile),
                x, y, palette.text, false);
        graphics.text(font, Component.translatable("skylume.profile.summary.mode", mode(snapshot.gameMode())),
                x + Math.max(180, (layout.right - layout.left) / 3), y, palette.text, false);
        graphics.text(font, Component.translatable("skylume.profile.summary.updated", age(state.updatedAt())),
                x, y + 14, palette.muted, false);
        String availability = state.missingSections().isEmpty()
                ? Component.translatable("skylume.profile.summary.complete").getString()
                : Component.translatable("skylume.profile.summary.partial", state.missingSections().size()).getString();
        graphics.text(font, Component.literal(availability),
                x + Math.max(180, (layout.right - layout.left) / 3), y + 14, palette.muted, false);
        String source = state.dataSource().isBlank()
                ? Component.translatable("skylume.profile.summary.source.unavailable").getString()
                : state.dataSource();
        graphics.text(font, Component.translatable("skylume.profile.summary.source", source),
                x, y + 28, palette.muted, false);
    }

    private void renderRecommendations(GuiGraphicsExtractor graphics, Layout layout, SkyLumeTheme.Palette palette) {
        List<ProfileRecommendation> recommendations = state.recommendations();
        int top = layout.top + 92;
        int visible = visibleRecommendations(layout);
        // Space below the card top, less 62 px for footer and buttons, divided per card minus a 6
        // px gap, clamped to 50..92. Example: height 472 gives (472-92-62)/3-6 = 100, which
        // becomes 92.
        int cardHeight = Math.max(50, Math.min(92, ((layout.bottom - top - 62) / visible) - 6));
        // Clamped here because a new state can shrink the list; with fewer cards than slots, size
        // minus visible is negative and the result is 0.
        recommendationScroll = Math.max(0, Math.min(recommendationScroll, recommendations.size() - visible));
        if (recommendations.isEmpty()) {
            graphics.fill(layout.left + 10, top, layout.right - 10, top + 62, palette.slot);
            graphics.centeredText(font, Component.translatable("skylume.profile.empty"), width / 2, top + 17, palette.text);
            graphics.centeredText(font, Component.translatable("skylume.profile.empty.help"), width / 2, top + 35, palette.muted);
            return;
        }
        // Clips cards to the area above the footer, so a card reaching past it is cut off.
        graphics.enableScissor(layout.left + 10, top, layout.right - 10, layout.bottom - 54);
        for (int index = recommendationScroll; index < Math.min(recommendationScroll + visible, recommendations.size()); index++) {
            ProfileRecommendation recommendation = recommendations.get(index);
            int y = top + (index - recommendationScroll) * (cardHeight + 6);
            graphics.fill(layout.left + 10, y, layout.right - 10, y + cardHeight, palette.slot);
            graphics.fill(layout.left + 10, y, layout.left + 14, y + cardHeight, priorityColor(recommendation.priority()));
            int textX = layout.left + 22;
            int textWidth = layout.right - textX - 18;
            // The number is the absolute 1-based index, so it stays the same while scrolling.
            graphics.text(font, Component.literal(fit((index + 1) + ".  " + recommendation.action(), textWidth)),
                    textX, y + 8, palette.highlight, true);
            graphics.text(font, Component.literal(title(recommendation.category().name()) + "  |  "
                            + title(recommendation.priority().name()) + " priority"),
                    textX, y + 22, priorityColor(recommendation.priority()), false);
            int lineY = y + 36;
            // Reason lines are 10 px apart and stop before reaching the evidence line. Example:
            // cardHeight 92 allows lines at 36, 46, 56 and 66; cardHeight 50 allows none.
            for (FormattedCharSequence line : font.split(Component.literal(recommendation.reason()), textWidth)) {
                if (lineY > y + cardHeight - 24) {
                    break;
                }
                graphics.text(font, line, textX, lineY, palette.text, false);
                lineY += 10;
            }
            if (!recommendation.evidence().isEmpty()) {
                String evidence = "Evidence: " + String.join("  |  ", recommendation.evidence());
                graphics.text(font, Component.literal(fit(evidence, textWidth)), textX, y + cardHeight - 14, palette.muted, false);
            }
        }
        graphics.disableScissor();
    }

    private int visibleRecommendations(Layout layout) {
        // Example: a panel height of 472 gives (472-154)/84 = 3; a height of 300 gives 1. The
        // result is always between 1 and 3.
        return Math.max(1, Math.min(3, ((layout.bottom - layout.top - 154) / 84)));
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        Layout layout = layout();
        // Only the card area, the same vertical range as the scissor, reacts. Wheel down
        // (negative) moves one card forward and the event is consumed.
        if (x >= layout.left && x < layout.right && y >= layout.top + 92 && y < layout.bottom - 54 && vertical != 0) {
            int max = Math.max(0, state.recommendations().size() - visibleRecommendations(layout));
            recommendationScroll = Math.max(0, Math.min(max, recommendationScroll + (vertical < 0 ? 1 : -1)));
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    /**
     * Text that is too wide is cut to the width minus the ellipsis width, floored at 0, and "..."
     * is appended.
     */
    private String fit(String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }
        String ellipsis = "...";
        int allowed = Math.max(0, width - font.width(ellipsis));
        return font.plainSubstrByWidth(text, allowed) + ellipsis;
    }

    private Layout layout() {
        // Example: an 854×480 window gives a panel of min(720, 834)=720 by min(472, 460)=460,
        // placed at left 67 and top 10.
        int width = Math.min(MAX_WIDTH, Math.max(1, this.width - 20));
        int height = Math.min(MAX_HEIGHT, Math.max(1, this.height - 20));
        int left = (this.width - width) / 2;
        int top = (this.height - height) / 2;
        return new Layout(left, top, left + width, top + height);
    }

    private static int priorityColor(ProfileRecommendation.Priority priority) {
        return switch (priority) {
            case CRITICAL -> 0xFFFF5555;
            case HIGH -> 0xFFFFAA55;
            case NORMAL -> 0xFFFFFF55;
            case LOW -> 0xFF55FFFF;
        };
    }

    /**
     * EPOCH is the State default for "never updated". Future timestamps clamp to 0 and read "just
     * now". Example: 125 s gives "2 minutes ago"; 3700 s gives "1 hour ago".
     */
    private static String age(Instant instant) {
        if (instant == null || instant.equals(Instant.EPOCH)) {
            return "never";
        }
        long seconds = Math.max(0, Duration.between(instant, Instant.now()).getSeconds());
        if (seconds < 10) {
            return "just now";
        }
        if (seconds < 60) {
            return seconds + " seconds ago";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " minute" + (minutes == 1 ? "" : "s") + " ago";
        }
        long hours = minutes / 60;
        return hours + " hour" + (hours == 1 ? "" : "s") + " ago";
    }

    private static String mode(ProfileSnapshot.GameMode mode) {
        return switch (mode) {
            case STANDARD -> "Standard";
            case IRONMAN -> "Ironman";
            case STRANDED -> "Stranded";
            case BINGO -> "Bingo";
            case UNKNOWN -> "Unknown";
        };
    }

    /**
     * Example: "CRITICAL" becomes "Critical". The callers pass enum names, so charAt(0) always
     * exists.
     */
    private static String title(String value) {
        String lower = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    private record Layout(int left, int top, int right, int bottom) {
    }
}
