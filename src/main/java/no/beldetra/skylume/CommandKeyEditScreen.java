/*
 * Edits one command key: its name, its command line, its enabled flag, its slot, and the key bound
 * to that slot. The screen works on a copy of the stored definition, or on a fresh one, so nothing
 * is stored until Save. Save normalizes and validates the copy, replaces the entry with the same
 * id or appends it, binds the pending key to the slot's KeyMapping, and persists both the game
 * options and the settings. While waitingForBinding is set, the next key press or mouse button
 * becomes the pending key instead of reaching the widgets.
 */
package no.beldetra.skylume;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import no.beldetra.skylume.commands.CommandKeyDefinition;

public final class CommandKeyEditScreen extends Screen {
    private final Screen parent;
    private final String existingId;
    /**
     * The working copy that the buttons and Save change.
     */
    private final CommandKeyDefinition working;
    private EditBox name, command;
    private Button enabledButton, slotButton, bindingButton;
    private boolean waitingForBinding;
    /**
     * The binding that Save will apply. It is kept apart from the KeyMapping until Save, so Cancel
     * leaves the current binding unchanged.
     */
    private InputConstants.Key pendingKey;
    private Component status = Component.empty();

    public CommandKeyEditScreen(final Screen parent, final String existingId) {
        super(Component.literal(existingId == null ? "New Command Key" : "Edit Command Key"));
        this.parent = parent;
        this.existingId = existingId;
        CommandKeyDefinition existing = find(existingId);
        // A copy is edited so that Cancel leaves the stored entry untouched. A new key starts in
        // the first free slot.
        this.working = existing == null ? new CommandKeyDefinition(null, "New command key", "", true, firstFreeSlot()) : existing.copy();
        // Reading the slot mapping's save string makes the button show the key already bound to
        // that slot.
        this.pendingKey = InputConstants.getKey(SkyLumeClient.commandKeyMapping(working.keySlot).saveString());
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(620, width - 24);
        int left = (width - panelWidth) / 2 + 20;
        int fieldWidth = panelWidth - 40;
        // The name is limited to 48 characters and the command to 256.
        name = field(left, 69, fieldWidth, 48, "Shortcut name", working.name);
        command = field(left, 112, fieldWidth, 256, "/warp dh or a chat line", working.command);

        final int gap = 7, controlY = 156;
        // The three controls share the field width after two gaps: with a 620 px panel the field
        // is 580 wide, and each control is (580-14)/3 = 188.
        final int controlWidth = (fieldWidth - gap * 2) / 3;
        enabledButton = addRenderableWidget(Button.builder(Component.empty(), button -> { working.enabled = !working.enabled; updateLabels(); })
                .bounds(left, controlY, controlWidth, 20).build());
        slotButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            // Changing the slot reloads the binding from the new slot's mapping, which discards
            // any key captured for the old slot, and it ends capture mode.
            working.keySlot = nextFreeSlot(working.keySlot);
            pendingKey = InputConstants.getKey(SkyLumeClient.commandKeyMapping(working.keySlot).saveString());
            waitingForBinding = false; updateLabels();
        }).bounds(left + controlWidth + gap, controlY, controlWidth, 20).build());
        bindingButton = addRenderableWidget(Button.builder(Component.empty(), button -> { waitingForBinding = true; updateLabels(); })
                .bounds(left + (controlWidth + gap) * 2, controlY, fieldWidth - (controlWidth + gap) * 2, 20).build());
        updateLabels();

        final int footerY = height - 39;
        // This local width hides the Screen width field for the rest of init, and only the footer
        // buttons use it.
        final int width = (fieldWidth - gap * 2) / 3;
        addRenderableWidget(Button.builder(Component.literal("Save"), button -> save()).bounds(left, footerY, width, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose()).bounds(left + width + gap, footerY, width, 20).build());
        Button delete = addRenderableWidget(Button.builder(Component.literal("Delete"), button -> delete()).bounds(left + (width + gap) * 2, footerY, fieldWidth - (width + gap) * 2, 20).build());
        // Delete works only for a stored entry; a new, unsaved key has nothing to remove.
        delete.active = existingId != null;
    }

    private EditBox field(final int x, final int y, final int width, final int maximum,
                          final String hint, final String value) {
        EditBox box = addRenderableWidget(new EditBox(font, x, y, width, 20, Component.literal(hint)));
        box.setMaxLength(maximum);
        box.setHint(Component.literal(hint));
        box.setValue(value == null ? "" : value);
        return box;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (!waitingForBinding) return super.keyPressed(event);
        // Escape cancels, Backspace/Delete clear the binding, any other key becomes the binding
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) waitingForBinding = false;
        else if (event.key() == GLFW.GLFW_KEY_BACKSPACE || event.key() == GLFW.GLFW_KEY_DELETE) {
            // UNKNOWN clears the binding, and Save then writes it to the slot as unbound.
            pendingKey = InputConstants.UNKNOWN; waitingForBinding = false;
        } else {
            pendingKey = InputConstants.getKey(event); waitingForBinding = false;
        }
        updateLabels();
        // While capture mode is on, every key is consumed, so Escape ends the capture instead of
        // closing the screen.
        return true;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        if (waitingForBinding) {
            // Any mouse button, including the left button, becomes the binding, and the click does
            // not reach the widgets.
            pendingKey = InputConstants.Type.MOUSE.getOrCreate(event.button());
            waitingForBinding = false;
            updateLabels();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void updateLabels() {
        // The buttons are null until init creates them, so calls made before then do nothing.
        if (enabledButton == null) return;
        enabledButton.setMessage(Component.literal("Enabled: " + (working.enabled ? "ON" : "OFF")));
        // Slots are zero-based internally and shown starting at 1.
        slotButton.setMessage(Component.literal("Slot: " + (working.keySlot + 1)));
        bindingButton.setMessage(waitingForBinding ? Component.literal("> Press a key <")
                : Component.literal("Key: " + pendingKey.getDisplayName().getString()));
    }

    private void save() {
        working.name = name.getValue();
        working.command = command.getValue();
        working.normalize(SkyLumeClient.commandKeyCapacity());
        // The name and command are copied from the boxes and normalized before this check.
        if (!working.hasCommand()) {
            status = Component.literal("Enter one command or chat line.");
            return;
        }
        // The slot check skips only the entry being edited. For a new key existingId is null, so
        // every stored key is compared.
        for (CommandKeyDefinition existing : SkyLumeSettings.get().commandKeys)
            if (!existing.id.equals(existingId) && existing.keySlot == working.keySlot) {
                status = Component.literal("That command slot is already used.");
                return;
            }
        if (existingId != null) {
            // An existing entry is replaced in place and keeps its position in the list. If no
            // entry has that id, the list stays unchanged, but the binding below is still applied.
            for (int i = 0; i < SkyLumeSettings.get().commandKeys.size(); i++)
                if (existingId.equals(SkyLumeSettings.get().commandKeys.get(i).id)) {
                    SkyLumeSettings.get().commandKeys.set(i, working);
                    break;
                }
        } else {
            SkyLumeSettings.get().commandKeys.add(working);
        }
        KeyMapping mapping = SkyLumeClient.commandKeyMapping(working.keySlot);
        mapping.setKey(pendingKey);
        // After setKey, resetMapping rebuilds the game's lookup from keys to mappings so the new
        // binding takes effect, and the options save then persists it.
        KeyMapping.resetMapping();
        minecraft.options.save();
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    private void delete() {
        if (existingId == null) return;
        // Only the definition is removed; the key bound to its slot stays as it was.
        SkyLumeSettings.get().commandKeys.removeIf(definition -> existingId.equals(definition.id));
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX,
                                   final int mouseY, final float partialTick) {
        final SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.COMMANDS);
        int panelWidth = Math.min(620, width - 24);
        int panelLeft = (width - panelWidth) / 2;
        int labelLeft = panelLeft + 20;
        graphics.fill(panelLeft, 16, panelLeft + panelWidth, height - 11, palette.panel);
        graphics.fill(panelLeft + 2, 18, panelLeft + panelWidth - 2, 47, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 27, palette.highlight);
        graphics.text(font, Component.literal("Name"), labelLeft, 56, palette.text, false);
        graphics.text(font, Component.literal("Command or chat line"), labelLeft, 99, palette.text, false);
        // The status line turns red when it holds a message; while blank it uses the muted colour.
        graphics.centeredText(font, status, width / 2, 193, status.getString().isBlank() ? palette.muted : 0xFFFF7777);
        graphics.centeredText(font, Component.literal("One explicit press sends one line. No repeat, delay, or automatic execution."),
                width / 2, 212, palette.muted);
    }

    @Override public void onClose() { minecraft.setScreen(parent); }

    private static CommandKeyDefinition find(final String id) {
        if (id == null) return null;
        for (CommandKeyDefinition definition : SkyLumeSettings.get().commandKeys)
            if (id.equals(definition.id)) return definition;
        return null;
    }

    /**
     * If every slot is in use this falls back to 0, and Save then rejects the key as long as slot
     * 0 stays taken.
     */
    private static int firstFreeSlot() {
        for (int slot = 0; slot < SkyLumeClient.commandKeyCapacity(); slot++)
            if (!slotUsed(slot, null)) return slot;
        return 0;
    }

    /**
     * This cycles forward through the slots, wrapping around. With a capacity of 5 and current 3
     * it tries 4, 0, 1, 2 and then 3, and it returns current if none is free.
     */
    private int nextFreeSlot(final int current) {
        int capacity = SkyLumeClient.commandKeyCapacity();
        for (int offset = 1; offset <= capacity; offset++) {
            int candidate = (current + offset) % capacity;
            // The slot held by this same definition is not counted as used, so the cycle can land
            // back on it.
            if (!slotUsed(candidate, existingId)) return candidate;
        }
        return current;
    }

    /**
     * A null ignoredId means every stored definition counts.
     */
    private static boolean slotUsed(final int slot, final String ignoredId) {
        for (CommandKeyDefinition definition : SkyLumeSettings.get().commandKeys)
            if ((ignoredId == null || !ignoredId.equals(definition.id)) && definition.keySlot == slot)
                return true;
        return false;
    }
}
