/*
 * Shows the command aliases stored in the settings as a scrolling page of rows, and applies each
 * change to that shared list. Each row can toggle one alias, open the edit screen or delete the
 * alias, and the footer adds an alias, restores presets, switches to the command keys screen or
 * closes. Every in-place change saves the settings, refreshes the alias service and rebuilds the
 * widgets, so the row buttons always come from the current list. The scroll offset is shared by
 * the wheel handler, the scrollbar callback and init, and init clamps it before it lays out the
 * rows.
 */
package no.beldetra.skylume;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.commands.CommandAliasDefinition;
import no.beldetra.skylume.commands.CommandAliasPresets;

public final class CommandAliasesScreen extends Screen implements TooltipScrollOwnerScreen {
    private static final int ROW_HEIGHT = 27;
    private final Screen parent;
    private int scroll;
    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();

    public CommandAliasesScreen(Screen parent) {
        super(Component.literal("Command Aliases"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        final List<CommandAliasDefinition> aliases = SkyLumeSettings.get().commandAliases;
        // The panel is at most 720 wide and keeps a 12 px margin on each side of narrower windows;
        // the drawing code repeats this formula, so both must change together.
        final int panelWidth = Math.min(720, width - 24);
        final int left = (width - panelWidth) / 2;
        final int contentLeft = left + 14;
        final int contentWidth = panelWidth - 28;
        final int visible = visibleRows();
        // This keeps scroll inside 0..size-visible, which matters after a delete shrinks the list:
        // with 10 aliases, 5 visible rows and scroll 7, the offset becomes 5.
        scroll = Math.max(0, Math.min(Math.max(0, aliases.size() - visible), scroll));

        addRenderableWidget(Button.builder(Component.literal("Aliases: "
                + (SkyLumeSettings.get().commandAliasesEnabled ? "ON" : "OFF")), button -> {
            SkyLumeSettings.get().commandAliasesEnabled = !SkyLumeSettings.get().commandAliasesEnabled;
            saveAndRefresh();
            rebuildWidgets();
        }).bounds(contentLeft + contentWidth - 100, 47, 100, 20).build());

        // Only the rows for indexes scroll to scroll+visible-1 get buttons, and the loop stops
        // early when the list ends first.
        for (int visibleIndex = 0; visibleIndex < visible; visibleIndex++) {
            int index = scroll + visibleIndex;
            if (index >= aliases.size()) break;
            CommandAliasDefinition alias = aliases.get(index);
            // The rows start at y 76 and are 27 px apart, so each 20 px button row has a 7 px gap
            // below it.
            int y = 76 + visibleIndex * ROW_HEIGHT;
            int toggleWidth = 55, editWidth = 48, deleteWidth = 60, gap = 5;
            addRenderableWidget(Button.builder(Component.literal(alias.enabled ? "ON" : "OFF"), button -> {
                alias.enabled = !alias.enabled; saveAndRefresh(); rebuildWidgets();
            }).bounds(contentLeft, y, toggleWidth, 20).build());
            // The label button takes the width the other three buttons and three gaps leave: with
            // a 692 px content width that is 692-55-48-60-15 = 514. Clicking it opens the same
            // editor as Edit.
            addRenderableWidget(Button.builder(Component.literal(alias.name + " — /" + alias.alias + " → "
                    + alias.command), button -> minecraft.setScreen(new CommandAliasEditScreen(this, alias.id)))
                    .bounds(contentLeft + toggleWidth + gap, y,
                            contentWidth - toggleWidth - editWidth - deleteWidth - gap * 3, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Edit"),
                    button -> minecraft.setScreen(new CommandAliasEditScreen(this, alias.id)))
                    .bounds(contentLeft + contentWidth - deleteWidth - editWidth - gap, y, editWidth, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Delete"), button -> {
                // The alias is removed by id rather than by index, so the right entry goes even
                // though the list may have changed since the row was built.
                SkyLumeSettings.get().commandAliases.removeIf(candidate -> alias.id.equals(candidate.id));
                saveAndRefresh(); rebuildWidgets();
            }).bounds(contentLeft + contentWidth - deleteWidth, y, deleteWidth, 20).build());
        }

        final int footerY = height - 37;
        final int gap = 6;
        // Each of the four footer buttons gets a quarter of the width left after three gaps:
        // (692-18)/4 = 168. Done takes the remainder, 692-3*174 = 170, so it absorbs the rounding.
        final int quarter = (contentWidth - gap * 3) / 4;
        Button add = addRenderableWidget(Button.builder(Component.literal("Add alias"),
                button -> minecraft.setScreen(new CommandAliasEditScreen(this, null)))
                .bounds(contentLeft, footerY, quarter, 20).build());
        // Adding is disabled at 64 aliases, the same cap restoreMissingPresets stops at.
        add.active = aliases.size() < 64;

        addRenderableWidget(Button.builder(Component.literal("Restore warp presets"), button -> {
            restoreMissingPresets();
            saveAndRefresh();
            rebuildWidgets();
        }).bounds(contentLeft + quarter + gap, footerY, quarter, 20).build());

        // The command keys screen is given this screen's parent rather than this screen, so
        // closing it returns past the aliases screen.
        addRenderableWidget(Button.builder(Component.literal("Command Keys"),
                button -> minecraft.setScreen(new CommandKeysScreen(parent)))
                .bounds(contentLeft + (quarter + gap) * 2, footerY, quarter, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(contentLeft + (quarter + gap) * 3, footerY, contentWidth - (quarter + gap) * 3, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel only scrolls inside the list band, from y 70 down to 44 px above the bottom.
        // Scrolling down (a negative amount) moves forward one row.
        if (verticalAmount != 0.0 && !(mouseY < 70.0) && !(mouseY >= height - 44)) {
            int next = Math.max(0, Math.min(Math.max(0, SkyLumeSettings.get().commandAliases.size() - visibleRows()),
                    scroll + (verticalAmount < 0.0 ? 1 : -1)));
            if (next != scroll) { scroll = next; rebuildWidgets(); }
            // The event is consumed inside the band even when the offset is already at a limit.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The scrollbar is reconfigured before it handles a press, so its bounds and range match
        // the current list size and offset.
        configureScrollbar();
        return scrollbar.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        configureScrollbar();
        return scrollbar.mouseDragged(event) || super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return scrollbar.mouseReleased(event) || super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX,
                                   final int mouseY, final float partialTick) {
        final SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.COMMANDS);
        final int panelWidth = Math.min(720, width - 24);
        final int left = (width - panelWidth) / 2;
        // The panel and header are filled before the widgets are drawn, so the buttons appear on
        // top of them.
        graphics.fill(left, 14, left + panelWidth, height - 10, palette.panel);
        graphics.fill(left + 2, 16, left + panelWidth - 2, 43, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        configureScrollbar();
        scrollbar.extractRenderState(graphics);
        graphics.centeredText(font, title, width / 2, 24, palette.highlight);
        graphics.text(font, Component.literal("Type /d to see enabled aliases alongside normal command suggestions."),
                left + 14, 52, palette.muted, false);
        if (SkyLumeSettings.get().commandAliases.isEmpty())
            graphics.centeredText(font, Component.literal("No aliases configured"), width / 2, height / 2, palette.muted);
    }

    @Override public void onClose() {
        saveAndRefresh();
        minecraft.setScreen(parent);
    }

    /**
     * 126 px are set aside for the header and footer. At a height of 360 this gives (360-126)/27 =
     * 8 rows, and never fewer than 1.
     */
    private int visibleRows() { return Math.max(1, (height - 126) / ROW_HEIGHT); }
    private void configureScrollbar() {
        int panelWidth = Math.min(720, width - 24);
        int maximum = Math.max(0, SkyLumeSettings.get().commandAliases.size() - visibleRows());
        // The track sits 10 px inside the panel's right edge. Passing max(visibleRows, size) as
        // the total keeps the thumb from being larger than the track when few aliases exist.
        scrollbar.configure((width + panelWidth) / 2 - 10, 74, 5, Math.max(1, height - 120),
                scroll, maximum, visibleRows(), Math.max(visibleRows(), SkyLumeSettings.get().commandAliases.size()), value -> {
                    // The scrollbar reports a fractional position. It is rounded to a whole row,
                    // and widgets are rebuilt only when the row actually changes.
                    int next = (int) Math.round(value);
                    if (next != scroll) { scroll = next; rebuildWidgets(); }
                });
    }

    /**
     * This appends each default preset whose alias text is not already taken. Adding to the set
     * also blocks duplicates within the defaults, and the loop stops once the list holds 64
     * entries.
     */
    private static void restoreMissingPresets() {
        Set<String> existing = new HashSet<>();
        for (CommandAliasDefinition alias : SkyLumeSettings.get().commandAliases) existing.add(alias.alias);
        for (CommandAliasDefinition preset : CommandAliasPresets.createDefaults()) {
            if (SkyLumeSettings.get().commandAliases.size() >= 64) break;
            if (existing.add(preset.alias)) SkyLumeSettings.get().commandAliases.add(preset);
        }
    }

    /**
     * The settings are persisted first, then the alias service is refreshed.
     */
    private static void saveAndRefresh() {
        SkyLumeSettings.save();
        CommandAliasService.refresh();
    }
}
