/*
 * Shows a form for creating or editing one quick-access button, working on a detached copy of the
 * stored definition until the user saves. Each text box writes into that copy as it changes, so
 * the icon preview and the icon picker (which calls back through selectPresetIcon and
 * currentIconId) always see the current edits. Save normalizes the copy, rejects it when it has no
 * command, then appends it or replaces the stored entry with the same id and persists the
 * settings. Delete removes every entry with the edited id; cancel and close return to the parent
 * screen without touching the settings.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition;

/**
 * Holds the previous screen, the id being edited (null for a new button) and the working copy that
 * save commits.
 */
public final class QuickAccessButtonEditScreen extends Screen {
    private final Screen parent;
    private final String existingId;
    private final QuickAccessButtonDefinition working;

    private EditBox name;
    private EditBox iconId;
    private EditBox tooltip;
    private EditBox command;
    private Component status = Component.empty();

    public QuickAccessButtonEditScreen(Screen parent, String existingId) {
        super(Component.translatable(existingId == null ? "skylume.quick_access.editor.new_title" : "skylume.quick_access.editor.edit_title"));
        this.parent = parent;
        this.existingId = existingId;
        // The id is looked up even when null; any null result falls back to a fresh default whose
        // argument is the current button count.
        QuickAccessButtonDefinition existing = QuickAccessOverlay.find(existingId);
        if (existing == null) {
            working = QuickAccessButtonDefinition.createDefault(SkyLumeSettings.get().quickAccessButtons.size());
        } else {
            // Copied field by field rather than kept as a reference, so cancelling leaves the
            // stored button unchanged; enabled and scale are set afterwards because the
            // constructor does not take them.
            working = new QuickAccessButtonDefinition(
                    existing.id,
                    existing.name,
                    existing.iconId,
                    existing.tooltip,
                    existing.command,
                    existing.x,
                    existing.y);
            working.enabled = existing.enabled;
            working.scale = existing.scale;
        }
    }

    /**
     * Fields are rebuilt from working whenever init runs, which lets edits survive a trip to the
     * icon picker and back.
     */
    @Override
    protected void init() {
        // The panel is at most 620 wide with a 12-pixel margin on each side, and fields sit 20
        // pixels inside it; at width 400 this gives a 376 panel, left 32 and fieldWidth 336.
        int panelWidth = Math.min(620, width - 24);
        int left = (width - panelWidth) / 2 + 20;
        int fieldWidth = panelWidth - 40;
        // Rows are 43 apart from 69, each 13 below the label drawn for it in extractRenderState at
        // 56, 99, 142 and 185.
        int y = 69;
        name = field(left, y, fieldWidth, 40, "skylume.quick_access.editor.name_hint", working.name);
        name.setResponder(value -> working.name = value);
        y += 43;
        int iconPickerWidth = 126;
        int iconGap = 7;
        // The icon box shares its row with the 126-wide picker button and a 7-pixel gap.
        iconId = field(left, y, fieldWidth - iconPickerWidth - iconGap, 120, "skylume.quick_access.editor.icon_hint", working.iconId);
        iconId.setResponder(value -> working.iconId = value);
        addRenderableWidget(Button.builder(
                        Component.translatable("skylume.quick_access.editor.choose_icon"),
                        button -> minecraft.setScreen(new QuickAccessIconPickerScreen(this)))
                .tooltip(SkyLumeHelp.named("quick_access.choose_icon"))
                .bounds(left + fieldWidth - iconPickerWidth, y, iconPickerWidth, 20)
                .build());
        y += 43;
        tooltip = field(left, y, fieldWidth, 240, "skylume.quick_access.editor.tooltip_hint", working.tooltip);
        tooltip.setResponder(value -> working.tooltip = value);
        y += 43;
        command = field(left, y, fieldWidth, 256, "skylume.quick_access.editor.command_hint", working.command);
        command.setResponder(value -> working.command = value);

        int footerY = height - 39;
        int gap = 7;
        // Three footer buttons split the field width; the delete button takes whatever is left, so
        // with fieldWidth 336 save and cancel get 107 and delete gets 108.
        int buttonWidth = (fieldWidth - gap * 2) / 3;
        addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.editor.save"), button -> save())
                .tooltip(SkyLumeHelp.named("quick_access.save"))
                .bounds(left, footerY, buttonWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.editor.cancel"), button -> onClose())
                .bounds(left + buttonWidth + gap, footerY, buttonWidth, 20)
                .build());
        Button delete = addRenderableWidget(Button.builder(Component.translatable("skylume.quick_access.delete"), button -> delete())
                .tooltip(SkyLumeHelp.named("quick_access.delete"))
                .bounds(left + (buttonWidth + gap) * 2, footerY, fieldWidth - (buttonWidth + gap) * 2, 20)
                .build());
        // A new button has nothing stored to delete, so the button stays disabled.
        delete.active = existingId != null;
    }

    /**
     * Adds a 20-high box whose hint and narration label both come from hintKey; a null starting
     * value is shown as empty text.
     */
    private EditBox field(int x, int y, int width, int maxLength, String hintKey, String value) {
        EditBox box = addRenderableWidget(new EditBox(font, x, y, width, 20, Component.translatable(hintKey)));
        box.setMaxLength(maxLength);
        box.setHint(Component.translatable(hintKey));
        box.setValue(value == null ? "" : value);
        return box;
    }

    /**
     * Rereads every box instead of trusting the responders alone, then normalizes before checking
     * the command.
     */
    private void save() {
        working.name = name.getValue();
        working.iconId = iconId.getValue();
        working.tooltip = tooltip.getValue();
        working.command = command.getValue();
        working.normalize();
        // Without a command the screen stays open and the red status line explains why.
        if (!working.hasCommand()) {
            status = Component.translatable("skylume.quick_access.editor.invalid_command");
            return;
        }
        if (existingId == null) {
            SkyLumeSettings.get().quickAccessButtons.add(working);
        } else {
            // Replaces only the first stored entry whose id matches; if none matches, nothing is
            // replaced, though settings are still saved.
            for (int index = 0; index < SkyLumeSettings.get().quickAccessButtons.size(); index++) {
                if (existingId.equals(SkyLumeSettings.get().quickAccessButtons.get(index).id)) {
                    SkyLumeSettings.get().quickAccessButtons.set(index, working);
                    break;
                }
            }
        }
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    private void delete() {
        if (existingId == null) {
            return;
        }
        // Removes every entry with this id, not only the first.
        SkyLumeSettings.get().quickAccessButtons.removeIf(button -> existingId.equals(button.id));
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    /**
     * Called by the icon picker with a preset item id; the box may not exist yet, hence the null
     * check.
     */
    void selectPresetIcon(String selectedIconId) {
        working.iconId = QuickAccessButtonDefinition.normalizeIconId(selectedIconId);
        if (iconId != null) {
            iconId.setValue(working.iconId);
        }
    }

    String currentIconId() {
        return working.iconId;
    }

    /**
     * Panel and header are filled before super draws the widgets so the widgets appear on top of
     * them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.QUICK_ACCESS);
        int panelWidth = Math.min(620, width - 24);
        int panelLeft = (width - panelWidth) / 2;
        int labelLeft = panelLeft + 20;
        graphics.fill(panelLeft, 16, panelLeft + panelWidth, height - 11, palette.panel);
        graphics.fill(panelLeft + 2, 18, panelLeft + panelWidth - 2, 47, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 27, palette.highlight);
        graphics.text(font, Component.translatable("skylume.quick_access.editor.name"), labelLeft, 56, palette.text, false);
        graphics.text(font, Component.translatable("skylume.quick_access.editor.icon"), labelLeft, 99, palette.text, false);
        graphics.text(font, Component.translatable("skylume.quick_access.editor.tooltip"), labelLeft, 142, palette.text, false);
        graphics.text(font, Component.translatable("skylume.quick_access.editor.command"), labelLeft, 185, palette.text, false);
        graphics.item(QuickAccessOverlay.iconFor(working), panelLeft + panelWidth - 40, 53);
        // An empty status shows the muted help text; once save fails, the error replaces it in
        // red.
        graphics.centeredText(font,
                status.getString().isBlank() ? Component.translatable("skylume.quick_access.editor.help") : status,
                width / 2,
                220,
                status.getString().isBlank() ? palette.muted : 0xFFFF7777);
    }

    /**
     * Returns without saving, so unsaved changes in working are dropped.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
