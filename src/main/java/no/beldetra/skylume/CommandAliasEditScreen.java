/*
 * Edits one command alias on a working copy: an existing alias is copied, or a default is created
 * for a new one, so nothing in settings changes until Save. Save writes the three fields into the
 * copy, normalizes and validates it, and rejects an alias name another entry already uses,
 * ignoring case. It then either replaces the entry with the same id in place or appends a new one,
 * up to 64, saves settings, calls CommandAliasService.refresh() so command suggestions follow, and
 * returns to the parent. Delete removes by id; Cancel and Escape discard the copy.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.commands.CommandAliasDefinition;

public final class CommandAliasEditScreen extends Screen {
    private final Screen parent;
    /**
     * Null when creating a new alias; this decides the title, whether Delete is active, and
     * whether save() replaces or appends.
     */
    private final String existingId;
    private final CommandAliasDefinition working;
    private EditBox name;
    private EditBox alias;
    private EditBox command;
    private Button enabledButton;
    private Component status = Component.empty();

    public CommandAliasEditScreen(Screen parent, String existingId) {
        super(Component.literal(existingId == null ? "New Command Alias" : "Edit Command Alias"));
        this.parent = parent;
        this.existingId = existingId;
        CommandAliasDefinition existing = find(existingId);
        // A copy keeps unsaved edits out of the live settings list; a new alias starts enabled
        // with an empty alias name and the command prefilled as "/warp ".
        this.working = existing == null
                ? new CommandAliasDefinition(null, "New command alias", "", "/warp ", true, false)
                : existing.copy();
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(620, this.width - 24);
        int left = (this.width - panelWidth) / 2 + 20;
        int fieldWidth = panelWidth - 40;
        this.name = field(left, 66, fieldWidth, 48, "Display name", this.working.name);
        // The stored alias is shown with a leading slash; save() hands back the field text exactly
        // as typed, and normalize() receives it in that form.
        this.alias = field(left, 106, fieldWidth, 33, "/dh", this.working.alias.isBlank() ? "" : "/" + this.working.alias);
        this.command = field(left, 146, fieldWidth, 256, "/warp dungeon_hub", this.working.command);
        // The toggle only changes the working copy; nothing is persisted until Save.
        this.enabledButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            this.working.enabled = !this.working.enabled;
            updateLabel();
        }).bounds(left, 181, 120, 20).build());
        updateLabel();
        int footerY = this.height - 39;
        int gap = 7;
        // Three footer buttons share the width; with fieldWidth 580, Save and Cancel get
        // (580-14)/3 = 188 each, and Delete takes the remainder, 580-2*195 = 190.
        int width = (fieldWidth - gap * 2) / 3;
        addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(left, footerY, width, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(left + width + gap, footerY, width, 20).build());
        Button delete = addRenderableWidget(Button.builder(Component.literal("Delete"), button -> delete())
                .bounds(left + (width + gap) * 2, footerY, fieldWidth - (width + gap) * 2, 20).build());
        // A new alias has nothing stored to delete, so the button is disabled.
        delete.active = this.existingId != null;
    }

    private EditBox field(int x, int y, int width, int maximum, String hint, String value) {
        EditBox box = addRenderableWidget(new EditBox(this.font, x, y, width, 20, Component.literal(hint)));
        // Caps input length: 48 characters for the name, 33 for the alias, 256 for the command.
        box.setMaxLength(maximum);
        box.setHint(Component.literal(hint));
        box.setValue(value == null ? "" : value);
        return box;
    }

    private void updateLabel() {
        if (this.enabledButton != null) {
            this.enabledButton.setMessage(Component.literal("Enabled: " + (this.working.enabled ? "ON" : "OFF")));
        }
    }

    private void save() {
        this.working.name = this.name.getValue();
        this.working.alias = this.alias.getValue();
        this.working.command = this.command.getValue();
        // Saving through this screen always clears the preset flag on the entry.
        this.working.preset = false;
        this.working.normalize();
        // An invalid alias leaves the screen open and shows the message in red on the status line.
        if (!this.working.isValid()) {
            this.status = Component.literal("Use /letters_numbers and enter one server command.");
            return;
        }
        for (CommandAliasDefinition existing : SkyLumeSettings.get().commandAliases) {
            // Duplicate check runs after normalize() and skips the entry being edited; for a new
            // alias existingId is null, so every stored entry is compared.
            if (!existing.id.equals(this.existingId) && existing.alias.equalsIgnoreCase(this.working.alias)) {
                this.status = Component.literal("That alias is already configured.");
                return;
            }
        }
        if (this.existingId != null) {
            // Replacing at the same index keeps the list order, so an edited alias does not move.
            for (int index = 0; index < SkyLumeSettings.get().commandAliases.size(); index++) {
                if (this.existingId.equals(SkyLumeSettings.get().commandAliases.get(index).id)) {
                    SkyLumeSettings.get().commandAliases.set(index, this.working);
                    break;
                }
            }
        } else {
            // The 64-entry cap applies only when adding; editing an existing alias never hits it.
            if (SkyLumeSettings.get().commandAliases.size() >= 64) {
                this.status = Component.literal("The maximum of 64 aliases has been reached.");
                return;
            }
            SkyLumeSettings.get().commandAliases.add(this.working);
        }
        SkyLumeSettings.save();
        // Rebuilds the suggestion nodes so a renamed, disabled or new alias shows up in command
        // completion straight away.
        CommandAliasService.refresh();
        this.minecraft.setScreen(this.parent);
    }

    private void delete() {
        if (this.existingId == null) {
            return;
        }
        SkyLumeSettings.get().commandAliases.removeIf(definition -> this.existingId.equals(definition.id));
        SkyLumeSettings.save();
        CommandAliasService.refresh();
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.COMMANDS);
        int panelWidth = Math.min(620, this.width - 24);
        int panelLeft = (this.width - panelWidth) / 2;
        int labelLeft = panelLeft + 20;
        graphics.fill(panelLeft, 16, panelLeft + panelWidth, this.height - 11, palette.panel);
        graphics.fill(panelLeft + 2, 18, panelLeft + panelWidth - 2, 47, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 27, palette.highlight);
        graphics.text(this.font, Component.literal("Name"), labelLeft, 53, palette.text, false);
        graphics.text(this.font, Component.literal("Alias"), labelLeft, 93, palette.text, false);
        graphics.text(this.font, Component.literal("Server command"), labelLeft, 133, palette.text, false);
        graphics.centeredText(this.font, this.status, this.width / 2, 211,
                this.status.getString().isBlank() ? palette.muted : 0xFFFF7777);
        graphics.centeredText(this.font,
                Component.literal("Optional arguments are appended. Use {args} to place them inside the command."),
                this.width / 2, 231, palette.muted);
        graphics.centeredText(this.font,
                Component.literal("One submitted alias sends exactly one server command."),
                this.width / 2, 245, palette.muted);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    /**
     * Linear scan of the live list by id; returns the stored object itself, which the constructor
     * then copies.
     */
    private static CommandAliasDefinition find(String id) {
        if (id == null) {
            return null;
        }
        for (CommandAliasDefinition definition : SkyLumeSettings.get().commandAliases) {
            if (id.equals(definition.id)) {
                return definition;
            }
        }
        return null;
    }
}
