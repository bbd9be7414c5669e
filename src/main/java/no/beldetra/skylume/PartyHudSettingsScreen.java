/*
 * Builds a two-column settings page for the Party HUD. Every button reads its label from the
 * current settings and writes new values straight into them. Each click saves the settings and
 * calls rebuildWidgets, which runs init again so all labels show the updated values; toggle and
 * cycle wrap that shared click pattern. Cycle buttons step through fixed option lists, and one
 * button opens the GUI editor with this screen as its parent. Done saves again before returning to
 * the parent screen.
 */
package no.beldetra.skylume;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Dedicated Party HUD settings page. */
public final class PartyHudSettingsScreen extends Screen {
    private final Screen parent;
    /**
     * Vertical step between rows; buttons are 20 high, which leaves a 4 pixel gap.
     */
    private static final int ROW_HEIGHT = 24;

    public PartyHudSettingsScreen(Screen parent) {
        super(Component.translatable("skylume.party_hud.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int gap = 8;
        int margin = 12;
        // Column width is half the usable width, clamped to 120..238. For example, width 400 gives
        // (400-24-8)/2 = 184, and width 800 is capped at 238.
        int columnWidth = Math.min(238, Math.max(120, (width - margin * 2 - gap) / 2));
        // Centres the pair of columns with the gap on the midline, but never starts left of the
        // margin; width 800 gives left 158 and right 404.
        int left = Math.max(margin, width / 2 - columnWidth - gap / 2);
        int right = left + columnWidth + gap;
        // Rows start below the help line drawn at y 42.
        int y = 52;
        // The lambdas below capture this settings object. rebuildWidgets runs init again, so after
        // each change they are re-created from a fresh get().
        SkyLumeSettings settings = SkyLumeSettings.get();

        toggle(left, y, columnWidth, "skylume.party_hud.settings.enabled",
                () -> settings.showPartyHud, value -> settings.showPartyHud = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.heads",
                () -> settings.partyHudShowPlayerHeads, value -> settings.partyHudShowPlayerHeads = value);
        y += ROW_HEIGHT;

        toggle(left, y, columnWidth, "skylume.party_hud.settings.class_level",
                () -> settings.partyHudShowClassLevel, value -> settings.partyHudShowClassLevel = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.class_name",
                () -> settings.partyHudShowFullClassName, value -> settings.partyHudShowFullClassName = value);
        y += ROW_HEIGHT;

        toggle(left, y, columnWidth, "skylume.party_hud.settings.icon_only",
                () -> settings.partyHudClassIconOnly, value -> settings.partyHudClassIconOnly = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.rank",
                () -> settings.partyHudShowPartyRank, value -> settings.partyHudShowPartyRank = value);
        y += ROW_HEIGHT;

        toggle(left, y, columnWidth, "skylume.party_hud.settings.missing",
                () -> settings.partyHudShowMissingClass, value -> settings.partyHudShowMissingClass = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.composition",
                () -> settings.partyHudShowComposition, value -> settings.partyHudShowComposition = value);
        y += ROW_HEIGHT;

        toggle(left, y, columnWidth, "skylume.party_hud.settings.carry",
                () -> settings.partyHudShowCarryStatus, value -> settings.partyHudShowCarryStatus = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.hide_solo",
                () -> settings.partyHudHideWhenSolo, value -> settings.partyHudHideWhenSolo = value);
        y += ROW_HEIGHT;

        // Option values are stored as upper-case constants and shown through translatedOption.
        cycle(left, y, columnWidth, "skylume.party_hud.settings.density",
                () -> translatedOption("density", settings.partyHudDensity),
                () -> settings.partyHudDensity = next(settings.partyHudDensity, "COMPACT", "DETAILED"));
        cycle(right, y, columnWidth, "skylume.party_hud.settings.orientation",
                () -> translatedOption("orientation", settings.partyHudOrientation),
                () -> settings.partyHudOrientation = next(settings.partyHudOrientation, "VERTICAL", "HORIZONTAL"));
        y += ROW_HEIGHT;

        // The member limit cycles through a fixed list of values.
        cycle(left, y, columnWidth, "skylume.party_hud.settings.max_members",
                () -> Integer.toString(settings.partyHudMaxMembers),
                () -> settings.partyHudMaxMembers = nextMemberLimit(settings.partyHudMaxMembers));
        cycle(right, y, columnWidth, "skylume.party_hud.settings.sort",
                () -> translatedOption("sort", settings.partyHudSortMode),
                () -> settings.partyHudSortMode = next(
                        settings.partyHudSortMode, "PARTY_RANK", "CLASS", "JOIN_ORDER"));
        y += ROW_HEIGHT;

        cycle(left, y, columnWidth, "skylume.party_hud.settings.anchor",
                () -> translatedOption("anchor", settings.partyHudAnchor),
                () -> settings.partyHudAnchor = next(
                        settings.partyHudAnchor, "TOP_LEFT", "TOP_RIGHT", "BOTTOM_RIGHT", "BOTTOM_LEFT"));
        // The anchor row's right column holds the GUI editor button instead of a setting.
        addRenderableWidget(Button.builder(Component.translatable("skylume.config.open_gui_editor"),
                        button -> minecraft.setScreen(new GuiEditorScreen(this)))
                .tooltip(SkyLumeHelp.config("skylume.config.open_gui_editor"))
                .bounds(right, y, columnWidth, 20).build());
        y += ROW_HEIGHT;

        toggle(left, y, columnWidth, "skylume.party_hud.settings.carry_mode",
                () -> settings.showCarryHud, value -> settings.showCarryHud = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.carry_service",
                () -> settings.partyHudCarryShowService, value -> settings.partyHudCarryShowService = value);
        y += ROW_HEIGHT;

        toggle(left, y, columnWidth, "skylume.party_hud.settings.carry_progress",
                () -> settings.partyHudCarryShowProgress, value -> settings.partyHudCarryShowProgress = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.carry_payment",
                () -> settings.partyHudCarryShowPayment, value -> settings.partyHudCarryShowPayment = value);
        y += ROW_HEIGHT;

        toggle(left, y, columnWidth, "skylume.party_hud.settings.carry_session",
                () -> settings.partyHudCarryShowSession, value -> settings.partyHudCarryShowSession = value);
        toggle(right, y, columnWidth, "skylume.party_hud.settings.carry_revenue",
                () -> settings.partyHudCarryShowRevenue, value -> settings.partyHudCarryShowRevenue = value);

        // Done sits 31 pixels above the bottom edge, however many rows were placed.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 50, height - 31, 100, 20).build());
    }

    private void toggle(int x, int y, int width, String key, BooleanSupplier supplier, BooleanConsumer consumer) {
        // The label key receives ON or OFF as its format argument.
        addRenderableWidget(Button.builder(Component.translatable(key, supplier.getAsBoolean() ? "ON" : "OFF"), button -> {
            // Reads the current value at click time and writes its negation, then saves and
            // rebuilds so the label reflects the change.
            consumer.accept(!supplier.getAsBoolean());
            SkyLumeSettings.save();
            rebuildWidgets();
        }).tooltip(partyHelp(key)).bounds(x, y, width, 20).build());
    }

    /**
     * Same save-and-rebuild pattern as toggle: value gives the label argument and action advances
     * the setting.
     */
    private void cycle(int x, int y, int width, String key, StringSupplier value, Runnable action) {
        addRenderableWidget(Button.builder(Component.translatable(key, value.get()), button -> {
            action.run();
            SkyLumeSettings.save();
            rebuildWidgets();
        }).tooltip(partyHelp(key)).bounds(x, y, width, 20).build());
    }

    private static Tooltip partyHelp(String key) {
        // Maps a settings key to its help name, e.g. skylume.party_hud.settings.density becomes
        // party_hud.density.
        return SkyLumeHelp.named(key.replace("skylume.party_hud.settings.", "party_hud."));
    }

    private static String translatedOption(String group, String value) {
        // Builds a key such as skylume.party_hud.option.density.compact and resolves it to text
        // right away, because the result is passed on as a plain string argument.
        return Component.translatable("skylume.party_hud.option." + group + "." + value.toLowerCase(Locale.ROOT)).getString();
    }

    private static String next(String current, String... values) {
        for (int index = 0; index < values.length; index++) {
            // Returns the value after the match, wrapping at the end, e.g. DETAILED in (COMPACT,
            // DETAILED) gives COMPACT.
            if (values[index].equals(current)) return values[(index + 1) % values.length];
        }
        // A current value not among the options restarts at the first option.
        return values[0];
    }

    private static int nextMemberLimit(int current) {
        int[] limits = {1, 2, 3, 4, 5, 8, 10, 20};
        for (int index = 0; index < limits.length; index++) {
            // Example: 5 gives 8, and 20 wraps to 1.
            if (limits[index] == current) return limits[(index + 1) % limits.length];
        }
        // A value not in the list, such as 6, resets to 5.
        return 5;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        // Panel and header are filled before super draws the widgets, so the buttons appear on top
        // of the background.
        graphics.fill(8, 8, width - 8, height - 8, palette.panel);
        graphics.fill(12, 12, width - 12, 39, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Title and help line are drawn after the widgets, inside the header band (y 12 to 39) and
        // just under it.
        graphics.centeredText(font, title, width / 2, 20, palette.highlight);
        graphics.centeredText(font, Component.translatable("skylume.party_hud.settings.help"),
                width / 2, 42, palette.muted);
    }

    @Override
    public void onClose() {
        // Saves once more on close, although each click has already saved.
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    /**
     * Minimal functional shapes for the toggle and cycle helpers: a boolean getter, a boolean
     * setter and a label supplier.
     */
    @FunctionalInterface private interface BooleanSupplier { boolean getAsBoolean(); }
    @FunctionalInterface private interface BooleanConsumer { void accept(boolean value); }
    @FunctionalInterface private interface StringSupplier { String get(); }
}
