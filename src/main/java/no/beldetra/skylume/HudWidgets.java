/*
 * Lays out, hit-tests and draws the configurable HUD widgets, which are listed in one enum.
 * extract draws every enabled widget in game with live values. renderEditorPreview draws the same
 * set with fixed sample text and outlines the selected one, and widgetAt maps a mouse position
 * back to a widget using those preview bounds. Party, carry, the dungeon panels and the Enderling
 * go to their own renderers. The rest share one path: the layout from settings, the text from
 * text, a width from the font plus padding and an optional icon, then drawing in a translated and
 * scaled pose. Position and scale live in the mutable WidgetLayout objects that layout returns,
 * and setEditorPosition writes into them.
 */
package no.beldetra.skylume;

import java.time.LocalTime;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import no.beldetra.skylume.qol.ClockDisplayFormat;

/**
 * Static helpers that lay out, hit-test and draw the HUD widgets; PARTY and CARRY are delegated to
 * PartyHud for bounds, positioning and rendering, the dungeon panels to DungeonHud and the
 * Enderling to EnderlingRenderer for bounds and rendering.
 */
public final class HudWidgets {
    /**
     * Unscaled extra width around the text; ICON_WIDTH is added on top of it only while the layout
     * shows an icon.
     */
    private static final int PANEL_PADDING = 8;
    private static final int ICON_WIDTH = 18;

    private HudWidgets() {
    }

    /**
     * Declaration order matters: extract and the editor preview draw in values() order, so later
     * widgets paint over earlier ones, and widgetAt walks the order backwards so the topmost
     * widget wins a click.
     */
    public enum Widget {
        SPRINT("skylume.widget.sprint"),
        PING("skylume.widget.ping"),
        TPS("skylume.widget.tps"),
        CLOCK("skylume.widget.clock"),
        COORDINATES("skylume.widget.coordinates"),
        COOKIE("skylume.widget.cookie"),
        PEST_REPELLENT("skylume.widget.pest_repellent"),
        DUNGEON_MAP("skylume.widget.dungeon_map"),
        DUNGEON_SCORE("skylume.widget.dungeon_score"),
        DUNGEON_INFO("skylume.widget.dungeon_info"),
        PARTY("skylume.widget.party"),
        CARRY("skylume.widget.carry"),
        ENDERLING("skylume.widget.enderling");

        private final String translationKey;

        Widget(String translationKey) {
            this.translationKey = translationKey;
        }

        public Component title() {
            return Component.translatable(this.translationKey);
        }
    }

    public record Bounds(int x, int y, int width, int height) {
        public int right() { return x + width; }
        public int bottom() { return y + height; }
        /**
         * Integer division rounds down, e.g. x 10 and width 25 give 22.
         */
        public int centerX() { return x + width / 2; }
        public int centerY() { return y + height / 2; }
    }

    /**
     * Passes preview=false, so widgets show live values, and nothing is drawn without a player or
     * while the GUI is hidden.
     */
    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();

        // The master flag is checked per widget in isEnabled, so the party and carry HUDs follow
        // only their own flags.
        if (client.player == null || client.options.hideGui) {
            return;
        }

        for (Widget widget : Widget.values()) {
            if (isEnabled(widget)) {
                renderWidget(graphics, client, widget, false, false);
            }
        }
    }

    /**
     * Unlike extract, this has no player or hideGui check, and it passes preview=true so every
     * widget shows its fixed sample text.
     */
    public static void renderEditorPreview(GuiGraphicsExtractor graphics, Widget selected) {
        Minecraft client = Minecraft.getInstance();

        for (Widget widget : Widget.values()) {
            if (isEnabled(widget)) {
                renderWidget(graphics, client, widget, true, widget == selected);
            }
        }
    }

    public static Widget widgetAt(double mouseX, double mouseY) {
        for (int index = Widget.values().length - 1; index >= 0; --index) {
            Widget widget = Widget.values()[index];

            if (!isEnabled(widget)) {
                continue;
            }

            // Preview bounds are used because the editor draws sample text, so the hit box matches
            // the drawn width.
            Bounds bounds = bounds(widget, true);
            // Both edges are inclusive here, so a point on the right or bottom border still counts
            // as a hit.
            if (mouseX >= bounds.x && mouseX <= bounds.right() && mouseY >= bounds.y && mouseY <= bounds.bottom()) {
                return widget;
            }
        }

        return null;
    }

    public static Bounds bounds(Widget widget, boolean preview) {
        if (widget == Widget.PARTY) {
            return PartyHud.bounds(preview);
        }

        if (widget == Widget.CARRY) {
            return PartyHud.carryBounds(preview);
        }

        if (isDungeonPanel(widget)) {
            return DungeonHud.bounds(widget);
        }

        if (widget == Widget.ENDERLING) {
            return EnderlingRenderer.bounds();
        }

        // For plain text widgets the origin stays unscaled and only the size is scaled. For
        // example, a text width of 60 with the icon on gives 60+8+18=86, and at scale 1.5 the box
        // is 129 wide and 27 tall.
        SkyLumeSettings.WidgetLayout layout = layout(widget);
        return new Bounds(
                layout.x,
                layout.y,
                Math.round(width(widget, preview) * layout.scale),
                Math.round(height() * layout.scale)
        );
    }

    public static int width(Widget widget, boolean preview) {
        Minecraft client = Minecraft.getInstance();
        // The width follows the current text, so a live widget grows and shrinks as its value
        // changes; the preview flag picks the sample text instead.
        return client.font.width(text(widget, client, preview)) + PANEL_PADDING + (layout(widget).showIcon ? ICON_WIDTH : 0);
    }

    public static int height() {
        // Fixed unscaled height shared by every plain text widget; the scale is applied by bounds
        // and the pose.
        return 18;
    }

    /**
     * Returns the settings object itself rather than a copy, so setEditorPosition and the
     * renderers read and write the same live layout.
     */
    public static SkyLumeSettings.WidgetLayout layout(Widget widget) {
        SkyLumeSettings settings = SkyLumeSettings.get();

        return switch (widget) {
            case SPRINT -> settings.sprintLayout;
            case PING -> settings.pingLayout;
            case TPS -> settings.tpsLayout;
            case CLOCK -> settings.clockLayout;
            case COORDINATES -> settings.coordinatesLayout;
            case COOKIE -> settings.cookieLayout;
            case PEST_REPELLENT -> settings.pestRepellentLayout;
            case DUNGEON_MAP -> settings.dungeonMapLayout;
            case DUNGEON_SCORE -> settings.dungeonScoreLayout;
            case DUNGEON_INFO -> settings.dungeonInfoLayout;
            case PARTY -> settings.partyLayout;
            case CARRY -> settings.carryLayout;
            case ENDERLING -> settings.enderlingLayout;
        };
    }

    public static boolean supportsItemIcon(Widget widget) {
        // True only for the seven plain text widgets, which are drawn by renderWidget's own path
        // where the icon is placed.
        return widget != Widget.PARTY && widget != Widget.CARRY && widget != Widget.ENDERLING
                && !isDungeonPanel(widget);
    }

    private static boolean isDungeonPanel(Widget widget) {
        return widget == Widget.DUNGEON_MAP || widget == Widget.DUNGEON_SCORE || widget == Widget.DUNGEON_INFO;
    }

    public static void setEditorPosition(Widget widget, int x, int y, int width, int height, int screenWidth, int screenHeight) {
        if (widget == Widget.PARTY) {
            PartyHud.setEditorPosition(x, y, width, height, screenWidth, screenHeight);
            return;
        }

        if (widget == Widget.CARRY) {
            PartyHud.setCarryEditorPosition(x, y, width, height, screenWidth, screenHeight);
            return;
        }

        // Other widgets keep only the top-left corner, so the size and screen arguments go unused
        // for them, and nothing is saved here.
        SkyLumeSettings.WidgetLayout layout = layout(widget);
        layout.x = x;
        layout.y = y;
    }

    public static boolean isEnabled(Widget widget) {
        SkyLumeSettings settings = SkyLumeSettings.get();

        return switch (widget) {
            case SPRINT -> settings.showWidgetHud && settings.showSprintWidget;
            case PING -> settings.showWidgetHud && settings.showPingWidget;
            case TPS -> settings.showWidgetHud && settings.showTpsWidget;
            case CLOCK -> settings.showWidgetHud && settings.showClockWidget;
            case COORDINATES -> settings.showWidgetHud && settings.showCoordinatesWidget;
            case COOKIE -> settings.showWidgetHud && settings.showCookieWidget;
            case PEST_REPELLENT -> settings.showWidgetHud && settings.pestRepellentEnabled;
            // The dungeon panels have no switch of their own: DungeonHud draws them live only
            // during a run, so outside one they appear only in the editor.
            case DUNGEON_MAP, DUNGEON_SCORE, DUNGEON_INFO -> settings.showWidgetHud;
            case PARTY -> settings.showPartyHud;
            case CARRY -> settings.showCarryHud;
            // The Enderling stays off until its release gate opens.
            case ENDERLING -> ReleaseFeatures.enderlingAvailable() && settings.showWidgetHud && settings.enderlingEnabled;
        };
    }

    private static void renderWidget(GuiGraphicsExtractor graphics, Minecraft client, Widget widget, boolean preview, boolean selected) {
        if (widget == Widget.PARTY) {
            PartyHud.render(graphics, preview, selected);
            return;
        }

        if (widget == Widget.CARRY) {
            PartyHud.renderCarry(graphics, preview, selected);
            return;
        }

        if (isDungeonPanel(widget)) {
            DungeonHud.render(graphics, widget, preview, selected);
            return;
        }

        if (widget == Widget.ENDERLING) {
            EnderlingRenderer.render(graphics, preview, selected);
            return;
        }

        // Generic path: this is reached only after all the delegated widgets above have returned.
        SkyLumeSettings.WidgetLayout layout = layout(widget);
        Component text = text(widget, client, preview);
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        int width = width(widget, preview);
        int height = height();
        // With the icon on, the text starts at 24 to clear the 16-pixel item drawn at x 5; without
        // it, the text starts at 6.
        int textX = layout.showIcon ? PANEL_PADDING + 16 : 6;

        // Everything between push and pop is in unscaled local coordinates, matching bounds, which
        // scales the size but not the origin.
        graphics.pose().pushMatrix();
        graphics.pose().translate(layout.x, layout.y);
        graphics.pose().scale(layout.scale);
        // The panel colour keeps its RGB while its alpha is multiplied by the layout's opacity.
        graphics.fill(0, 0, width, height, withOpacity(palette.panel, layout.opacity));

        // A one-pixel outline drawn inside the panel edges, so it does not change the bounds.
        if (selected) {
            graphics.fill(0, 0, width, 1, palette.highlight);
            graphics.fill(0, 0, 1, height, palette.highlight);
            graphics.fill(0, height - 1, width, height, palette.highlight);
            graphics.fill(width - 1, 0, width, height, palette.highlight);
        }

        if (layout.showIcon) {
            graphics.item(icon(widget), 5, 1);
        }

        // Sprint turns green whenever sprinting is toggled, held or active. Ping and TPS take a
        // live colour from NetworkStatsTracker, and any preview shows green.
        int textColour = switch (widget) {
            case SPRINT -> preview || sprintActive(client) ? 0xFF55FF55 : 0xFFAAAAAA;
            case PING -> preview ? 0xFF55FF55 : NetworkStatsTracker.pingColour();
            case TPS -> preview ? 0xFF55FF55 : NetworkStatsTracker.tpsColour();
            default -> palette.text;
        };
        graphics.text(client.font, text, textX, 5, textColour, true);
        graphics.pose().popMatrix();
    }

    private static int withOpacity(int color, float opacity) {
        // Only the alpha byte is scaled, e.g. alpha 0xC0 (192) at opacity 0.5 becomes 96 (0x60).
        int alpha = Math.round(((color >>> 24) & 0xFF) * opacity);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private static ItemStack icon(Widget widget) {
        return switch (widget) {
            case SPRINT -> Items.FEATHER.getDefaultInstance();
            case PING -> Items.REDSTONE_TORCH.getDefaultInstance();
            case TPS -> Items.CLOCK.getDefaultInstance();
            case CLOCK -> Items.CLOCK.getDefaultInstance();
            case COORDINATES -> Items.COMPASS.getDefaultInstance();
            case COOKIE -> Items.COOKIE.getDefaultInstance();
            case PEST_REPELLENT -> Items.SLIME_BALL.getDefaultInstance();
            case PARTY -> Items.PLAYER_HEAD.getDefaultInstance();
            case CARRY -> Items.ENDER_EYE.getDefaultInstance();
            // These panels take no item icon (supportsItemIcon), so this is never drawn.
            case DUNGEON_MAP, DUNGEON_SCORE, DUNGEON_INFO, ENDERLING -> Items.BARRIER.getDefaultInstance();
        };
    }

    private static Component text(Widget widget, Minecraft client, boolean preview) {
        return switch (widget) {
            case SPRINT -> Component.literal("Sprint: " + (preview ? "TOGGLED" : sprintStatus(client)));
            case PING -> Component.literal("Ping: " + (preview ? "42 ms" : NetworkStatsTracker.pingText()));
            case TPS -> Component.literal("TPS: " + (preview ? "20" : NetworkStatsTracker.tpsText()));
            case CLOCK -> Component.literal(clockText(preview));
            // Falls back to the sample coordinates when there is no player, so the editor can
            // measure the widget without a world.
            case COORDINATES -> preview || client.player == null
                    ? Component.literal("XYZ: 128 / 64 / -320")
                    : Component.literal(String.format("XYZ: %.0f / %.0f / %.0f", client.player.getX(), client.player.getY(), client.player.getZ()));
            case COOKIE -> Component.literal("Cookie: " + (preview ? "2d 4h 27m" : PlayerDataCache.cookieStatus()));
            case PEST_REPELLENT -> Component.literal(preview ? "Repellent MAX: 42:10" : PestRepellentClient.status());
            case DUNGEON_MAP, DUNGEON_SCORE, DUNGEON_INFO, ENDERLING -> widget.title();
            case PARTY -> Component.translatable("skylume.widget.party");
            case CARRY -> Component.translatable("skylume.widget.carry");
        };
    }

    private static String clockText(boolean preview) {
        ClockDisplayFormat format = ClockDisplayFormat.fromConfig(SkyLumeSettings.get().clockDisplayFormat);
        // A fixed preview time keeps the editor width steady, while live mode reads the wall clock
        // on every frame.
        LocalTime time = preview ? LocalTime.of(7, 30, 12) : LocalTime.now();
        return format.format(time);
    }

    private static boolean sprintActive(Minecraft client) {
        // True if any one source says sprinting: the mod's own toggle (while local movement is
        // allowed), the sprint key held down, or the player actually sprinting.
        return (SkyLumeClient.isLocalMovementAllowed(client) && SkyLumeSettings.get().sprintToggled)
                || client.options.keySprint.isDown()
                || client.player != null && client.player.isSprinting();
    }

    private static String sprintStatus(Minecraft client) {
        // The checks go in priority order: the mod toggle first, then the game's toggle-sprint
        // option, then hold-to-sprint. Only toggle mode can report OFF, and only hold mode reports
        // NOT SPRINTING.
        if (SkyLumeClient.isLocalMovementAllowed(client) && SkyLumeSettings.get().sprintToggled) {
            return "TOGGLED";
        }

        boolean actuallySprinting = client.player != null && client.player.isSprinting();
        if (client.options.toggleSprint().get()) {
            if (client.options.keySprint.isDown()) {
                return "TOGGLED";
            }
            return actuallySprinting ? "SPRINTING" : "OFF";
        }

        return actuallySprinting ? "SPRINTING" : "NOT SPRINTING";
    }
}
