/*
 * Settings screen for party chat decoration, laid out in two columns. The left column holds on/off
 * toggles for the content that is shown, plus a button that opens the reply templates screen. The
 * right column pairs each highlight toggle with a button that cycles its colour. Every click
 * writes straight into the shared SkyLumeSettings object, saves it, and rebuilds the widgets so
 * the labels show the new state. Rendering draws the panel and header behind the widgets and the
 * headings over them. Closing saves once more and returns to the parent screen.
 */
package no.beldetra.skylume;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.party.PartyChatHighlight;

public final class PartyChatSettingsScreen extends Screen {
    /**
     * Cycle order for the colour buttons. color() maps any stored value not in this list to GRAY,
     * so the cycle always starts from a member.
     */
    private static final List<String> COLORS = List.of(
            "GRAY",
            "WHITE",
            "AQUA",
            "DARK_AQUA",
            "YELLOW",
            "GOLD",
            "RED",
            "LIGHT_PURPLE",
            "GREEN",
            "BLUE");

    /**
     * The screen shown again by onClose().
     */
    private final Screen parent;

    public PartyChatSettingsScreen(Screen parent) {
        super(Component.translatable("skylume.party_chat.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // Example: with width 500, panelWidth is min(720, 476) = 476, left = 12 + 12 = 24,
        // columnWidth = 223 and right = 253. With width 1000, panelWidth is 720, left = 152,
        // columnWidth = 345 and right = 503.
        int panelWidth = Math.min(720, width - 24);
        int left = (width - panelWidth) / 2 + 12;
        int columnWidth = (panelWidth - 30) / 2;
        int right = left + columnWidth + 6;

        // Left column toggles step down by 26 px: a 20 px button plus a gap.
        toggle(left, 62, columnWidth, "skylume.party_chat.settings.enabled",
                () -> settings.partyChatEnhancementsEnabled,
                value -> settings.partyChatEnhancementsEnabled = value);
        toggle(left, 88, columnWidth, "skylume.party_chat.settings.rank",
                () -> settings.partyChatShowRank,
                value -> settings.partyChatShowRank = value);
        toggle(left, 114, columnWidth, "skylume.party_chat.settings.planned",
                () -> settings.partyChatShowPlannedClass,
                value -> settings.partyChatShowPlannedClass = value);
        toggle(left, 140, columnWidth, "skylume.party_chat.settings.active",
                () -> settings.partyChatShowActiveClass,
                value -> settings.partyChatShowActiveClass = value);
        toggle(left, 166, columnWidth, "skylume.party_chat.settings.carry",
                () -> settings.partyChatShowCarryStatus,
                value -> settings.partyChatShowCarryStatus = value);

        // Right column rows step by 46 px because each row holds a toggle plus a colour button 22
        // px below it.
        highlightRow(right, 62, columnWidth, "skylume.party_chat.settings.mentions",
                PartyChatHighlight.MENTION,
                () -> settings.partyChatHighlightMentions,
                value -> settings.partyChatHighlightMentions = value);
        highlightRow(right, 108, columnWidth, "skylume.party_chat.settings.active_customer",
                PartyChatHighlight.ACTIVE_CUSTOMER,
                () -> settings.partyChatHighlightActiveCustomer,
                value -> settings.partyChatHighlightActiveCustomer = value);
        highlightRow(right, 154, columnWidth, "skylume.party_chat.settings.unpaid_customer",
                PartyChatHighlight.UNPAID_CUSTOMER,
                () -> settings.partyChatHighlightUnpaidCustomer,
                value -> settings.partyChatHighlightUnpaidCustomer = value);
        highlightRow(right, 200, columnWidth, "skylume.party_chat.settings.waiting_customer",
                PartyChatHighlight.WAITING_CUSTOMER,
                () -> settings.partyChatHighlightWaitingCustomer,
                value -> settings.partyChatHighlightWaitingCustomer = value);
        highlightRow(right, 246, columnWidth, "skylume.party_chat.settings.leader",
                PartyChatHighlight.PARTY_LEADER,
                () -> settings.partyChatHighlightLeader,
                value -> settings.partyChatHighlightLeader = value);
        // Placed at y 208, below the carry toggle, which ends at 186. This screen is passed as the
        // parent of the templates screen.
        addRenderableWidget(Button.builder(
                Component.translatable("skylume.party_chat.settings.replies"),
                button -> minecraft.setScreen(new CarryReplyTemplatesScreen(this, "", null)))
                .tooltip(SkyLumeHelp.named("party_chat.replies"))
                .bounds(left, 208, columnWidth, 20)
                .build());
        // left already includes the 12 px inset, so a width of panelWidth - 24 ends 12 px inside
        // the panel's right edge.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left, height - 38, panelWidth - 24, 20)
                .build());
    }

    private void highlightRow(int x, int y, int width, String key,
            PartyChatHighlight highlight, Supplier<Boolean> getter,
            Consumer<Boolean> setter) {
        // The toggle sits at y, and its colour button sits at y + 22.
        toggle(x, y, width, key, getter, setter);
        addRenderableWidget(Button.builder(
                Component.translatable("skylume.party_chat.settings.color",
                        colorLabel(color(highlight))),
                button -> {
                    String current = color(highlight);
                    // color() only returns list members, so indexOf never yields -1 here. Example:
                    // BLUE is at index 9, and (9 + 1) % 10 = 0, which wraps to GRAY.
                    int next = (COLORS.indexOf(current) + 1) % COLORS.size();
                    SkyLumeSettings.get().partyChatHighlightColors.put(
                            highlight.name(), COLORS.get(next));
                    SkyLumeSettings.save();
                    // Rebuilding recreates the buttons so the label shows the new colour.
                    rebuildWidgets();
                })
                .tooltip(SkyLumeHelp.named("party_chat.color"))
                .bounds(x, y + 22, width, 20)
                .build());
    }

    private void toggle(int x, int y, int width, String key,
            Supplier<Boolean> getter,
            Consumer<Boolean> setter) {
        addRenderableWidget(Button.builder(
                Component.translatable(key, getter.get() ? "ON" : "OFF"),
                button -> {
                    setter.accept(!getter.get());
                    SkyLumeSettings.save();
                    rebuildWidgets();
                })
                .tooltip(SkyLumeHelp.named(key.replace("skylume.party_chat.settings.", "party_chat.")))
                .bounds(x, y, width, 20)
                .build());
    }

    private static String color(PartyChatHighlight highlight) {
        // A missing entry reads as GRAY, and the value is uppercased so stored names in any case
        // still match the list.
        String value = SkyLumeSettings.get().partyChatHighlightColors.getOrDefault(
                highlight.name(), "GRAY").toUpperCase(Locale.ROOT);
        return COLORS.contains(value) ? value : "GRAY";
    }

    private static String colorLabel(String color) {
        // Example: "LIGHT_PURPLE" is shown as "light purple".
        return color.toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette theme = SkyLumeTheme.forGroup(SkyLumeTheme.Group.COMMANDS);
        int panelWidth = Math.min(720, width - 24);
        // Same panel width as init() but without the 12 px inset, so the panel frames the widget
        // columns.
        int left = (width - panelWidth) / 2;
        // The panel and header are filled before super draws the widgets, so the widgets appear on
        // top of them.
        graphics.fill(left, 18, left + panelWidth, height - 12, theme.panel);
        graphics.fill(left + 2, 20, left + panelWidth - 2, 47, theme.header);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(font, title, width / 2, 28, theme.highlight);
        graphics.text(font, Component.translatable("skylume.party_chat.settings.content"),
                left + 12, 49, theme.text, true);
        // width / 2 + 3 equals the right column's x from init(), so this heading lines up with the
        // highlight rows.
        graphics.text(font, Component.translatable("skylume.party_chat.settings.highlights"),
                width / 2 + 3, 49, theme.text, true);
        graphics.centeredText(font,
                Component.translatable("skylume.party_chat.settings.preserved"),
                width / 2, height - 55, theme.muted);
    }

    @Override
    public void onClose() {
        // Saves again so that closing by any path persists the settings before returning to the
        // parent.
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }
}
