/*
 * Shows the command keys stored in the settings as a scrolling page of rows. Each row toggles a
 * key, opens the edit screen, or deletes the key, and the footer adds a key, switches to the alias
 * screen, opens the game's controls or closes. Toggles and deletes save the settings directly and
 * rebuild the widgets, and the rows always show the current list. The scroll offset is shared by
 * the wheel, the scrollbar callback and init, and init clamps it.
 */
package no.beldetra.skylume;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.commands.CommandKeyDefinition;

public final class CommandKeysScreen extends Screen implements TooltipScrollOwnerScreen {
    private static final int ROW_HEIGHT = 27;
    private final Screen parent;
    private int scroll;
    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();

    public CommandKeysScreen(final Screen parent) {
        super(Component.literal("Command Keys"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        List<CommandKeyDefinition> commands = SkyLumeSettings.get().commandKeys;
        int panelWidth = Math.min(680, width - 24);
        int left = (width - panelWidth) / 2;
        int contentLeft = left + 14;
        int contentWidth = panelWidth - 28;
        int visible = visibleRows();
        // This clamps scroll to 0..size-visible; with 4 keys and 6 visible rows it always becomes
        // 0.
        scroll = Math.max(0, Math.min(Math.max(0, commands.size() - visible), scroll));

        for (int visibleIndex = 0; visibleIndex < visible; visibleIndex++) {
            int index = scroll + visibleIndex;
            if (index >= commands.size()) break;
            CommandKeyDefinition command = commands.get(index);
            int y = 76 + visibleIndex * ROW_HEIGHT;
            // With a 680 px panel the content is 652 wide, so the label button gets
            // 652-62-48-60-15 = 467.
            int toggleWidth = 62, deleteWidth = 60, editWidth = 48, gap = 5;
            addRenderableWidget(Button.builder(Component.literal(command.enabled ? "ON" : "OFF"), button -> {
                command.enabled = !command.enabled; SkyLumeSettings.save(); rebuildWidgets();
            }).bounds(contentLeft, y, toggleWidth, 20).build());
            // The label shows the key currently bound to the slot, through
            // SkyLumeClient.commandKeyLabel.
            addRenderableWidget(Button.builder(Component.literal(command.name + " — "
                            + SkyLumeClient.commandKeyLabel(command.keySlot) + ": " + command.command),
                    button -> minecraft.setScreen(new CommandKeyEditScreen(this, command.id)))
                    .bounds(contentLeft + toggleWidth + gap, y,
                            contentWidth - toggleWidth - editWidth - deleteWidth - gap * 3, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Edit"),
                    button -> minecraft.setScreen(new CommandKeyEditScreen(this, command.id)))
                    .bounds(contentLeft + contentWidth - deleteWidth - editWidth - gap, y, editWidth, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Delete"), button -> {
                // The key is removed by id. The binding of its slot's KeyMapping is left as it
                // was.
                SkyLumeSettings.get().commandKeys.removeIf(candidate -> command.id.equals(candidate.id));
                SkyLumeSettings.save(); rebuildWidgets();
            }).bounds(contentLeft + contentWidth - deleteWidth, y, deleteWidth, 20).build());
        }

        final int footerY = height - 37;
        final int gap = 7;
        // With a 652 px content width each quarter is (652-21)/4 = 157, and Done takes the
        // remaining 652-3*164 = 160.
        final int quarter = (contentWidth - gap * 3) / 4;
        Button add = addRenderableWidget(Button.builder(Component.literal("Add command key"),
                button -> minecraft.setScreen(new CommandKeyEditScreen(this, null)))
                .bounds(contentLeft, footerY, quarter, 20).build());
        // No key can be added once every command slot has a definition.
        add.active = commands.size() < SkyLumeClient.commandKeyCapacity();
        addRenderableWidget(Button.builder(Component.literal("Command Aliases"),
                button -> minecraft.setScreen(new CommandAliasesScreen(parent)))
                .bounds(contentLeft + quarter + gap, footerY, quarter, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Minecraft Controls"),
                button -> SkyLumeClient.openControls(this))
                .bounds(contentLeft + (quarter + gap) * 2, footerY, quarter, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(contentLeft + (quarter + gap) * 3, footerY, contentWidth - (quarter + gap) * 3, 20).build());
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount,
                                 final double verticalAmount) {
        // The wheel only scrolls inside the list band, and the event is consumed there even at a
        // scroll limit.
        if (verticalAmount != 0.0 && !(mouseY < 70.0) && !(mouseY >= height - 44)) {
            int next = Math.max(0, Math.min(Math.max(0, SkyLumeSettings.get().commandKeys.size() - visibleRows()),
                    scroll + (verticalAmount < 0.0 ? 1 : -1)));
            if (next != scroll) { scroll = next; rebuildWidgets(); }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // The scrollbar is reconfigured before each press and drag so that it uses the current key
        // count and offset.
        configureScrollbar();
        return scrollbar.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double deltaX, final double deltaY) {
        configureScrollbar();
        return scrollbar.mouseDragged(event) || super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        return scrollbar.mouseReleased(event) || super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX,
                                   final int mouseY, final float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.COMMANDS);
        int panelWidth = Math.min(680, width - 24);
        int left = (width - panelWidth) / 2;
        graphics.fill(left, 14, left + panelWidth, height - 10, palette.panel);
        graphics.fill(left + 2, 16, left + panelWidth - 2, 43, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        configureScrollbar();
        scrollbar.extractRenderState(graphics);
        graphics.centeredText(font, title, width / 2, 24, palette.highlight);
        graphics.centeredText(font, Component.literal("Each key press sends exactly one command or chat line that you configured."),
                width / 2, 49, palette.muted);
        if (SkyLumeSettings.get().commandKeys.isEmpty())
            graphics.centeredText(font, Component.literal("No command keys configured"), width / 2, height / 2, palette.muted);
    }

    /**
     * The settings are saved once more on close, after the per-row saves.
     */
    @Override public void onClose() { SkyLumeSettings.save(); minecraft.setScreen(parent); }

    /**
     * The header and footer take 126 px, and at least one row is always shown.
     */
    private int visibleRows() { return Math.max(1, (height - 126) / ROW_HEIGHT); }

    private void configureScrollbar() {
        int panelWidth = Math.min(680, width - 24);
        int maximum = Math.max(0, SkyLumeSettings.get().commandKeys.size() - visibleRows());
        // The total passed is at least the number of visible rows, so the thumb never outgrows the
        // track. The callback rounds the position to a row and rebuilds only when it changes.
        scrollbar.configure((width + panelWidth) / 2 - 10, 74, 5, Math.max(1, height - 120),
                scroll, maximum, visibleRows(), Math.max(visibleRows(), SkyLumeSettings.get().commandKeys.size()), value -> {
                    int next = (int) Math.round(value);
                    if (next != scroll) { scroll = next; rebuildWidgets(); }
                });
    }
}
