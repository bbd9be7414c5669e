/*
 * Screen for saving, choosing, renaming, deleting, exporting and importing HUD presets, with an
 * inner Preview screen that applies a preset live. Every button action goes through run, so a
 * RuntimeException, such as chosen() failing with nothing selected, becomes the status line
 * instead of escaping. Preview captures the current HUD before applying the preset and restores
 * that capture when removed, unless accepted. Accepting stores the capture as undo, which the main
 * screen can restore once.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.qol.HudPreset;

public final class HudPresetScreen extends SkyLumeScreen implements TooltipScrollOwnerScreen {
    private final Screen parent;
    private String selected = "", name = "My layout";
    private String status = "Appearance only: no account data, commands or feature toggles.";
    /**
     * Single-level undo: the HUD captured before the last accepted preview, cleared once restored.
     */
    private HudPreset undo;

    public HudPresetScreen(Screen parent) { super(Component.literal("HUD presets")); this.parent = parent; }

    @Override protected void init() {
        // Centres a column of at most 420 pixels with a 12-pixel margin; at width 300, x is 12 and
        // w is 276.
        int x = Math.max(12, (width - 420) / 2), w = Math.min(420, width - 24);
        EditBox field = new EditBox(font, x, 35, w, 20, Component.literal("Preset name"));
        field.setMaxLength(80); field.setValue(name); field.setResponder(s -> name = s); addRenderableWidget(field);
        // rebuildWidgets refreshes the chooser button label, which is fixed when the widgets are
        // built.
        button(x, 60, w, "Save current HUD as new preset", () -> { HudPresets.put(HudPresets.capture(name), ""); selected = name.strip(); status = "Saved " + selected; rebuildWidgets(); });
        // The choice sets both selected and name, so the name field starts with the chosen preset
        // for renaming.
        button(x, 85, w, selected.isBlank() ? "Choose saved preset..." : "Preset: " + selected, () -> minecraft.setScreen(new UtilityChoiceScreen(this, "Choose HUD preset", HudPresets.list().stream().map(p -> new UtilityChoiceScreen.Choice(p.name(), p.name())).toList(), value -> { selected = value; name = value; })));
        int half = (w - 4) / 2;
        button(x, 110, half, "Preview / apply", () -> preview(chosen()));
        button(x + half + 4, 110, half, "Undo last apply", () -> { if (undo != null) { HudPresets.apply(undo); SkyLumeSettings.save(); undo = null; status = "Previous HUD restored."; } });
        // The old selected name is passed along with the renamed preset; selected then follows the
        // new name.
        button(x, 135, half, "Rename to name above", () -> { HudPresets.put(chosen().renamed(name), selected); selected = name.strip(); rebuildWidgets(); });
        // The preset is resolved before the confirm dialog opens; both answers return to this
        // screen, and only a yes deletes.
        button(x + half + 4, 135, half, "Delete preset", () -> { HudPreset preset = chosen(); minecraft.setScreen(new ConfirmScreen(ok -> { if (ok) run(() -> { HudPresets.delete(preset.name()); selected = ""; }); minecraft.setScreen(this); }, Component.literal("Delete " + preset.name() + "?"), Component.literal("The active HUD will not change."))); });
        button(x, 160, half, "Export to clipboard", () -> { minecraft.keyboardHandler.setClipboard(chosen().encode()); status = "Copied HUD appearance to clipboard."; });
        // Decoding errors from clipboard text end up in the status line through run.
        button(x + half + 4, 160, half, "Import / preview clipboard", () -> preview(HudPreset.decode(minecraft.keyboardHandler.getClipboard())));
        button(x, height - 30, w, "Done", this::onClose);
    }
    private HudPreset chosen() { return HudPresets.list().stream().filter(p -> p.name().equals(selected)).findFirst().orElseThrow(() -> new IllegalArgumentException("Choose a saved preset first.")); }
    private void preview(HudPreset preset) { minecraft.setScreen(new Preview(preset)); }
    /**
     * Non-runtime exceptions are not caught and still propagate.
     */
    private void run(Runnable action) { try { action.run(); } catch (RuntimeException e) { status = e.getMessage(); } }
    private void button(int x, int y, int w, String text, Runnable action) { addRenderableWidget(SkyLumeButton.builder(Component.literal(text), b -> run(action)).bounds(x, y, w, 20).build()); }
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float delta) { g.fill(0, 0, width, height, 0xF0181B24); super.extractRenderState(g, x, y, delta); g.centeredText(font, title, width / 2, 13, 0xFFFFFFFF); g.centeredText(font, font.plainSubstrByWidth(status, width - 24), width / 2, height - 48, 0xFFFFCE72); }

    private final class Preview extends SkyLumeScreen {
        /**
         * The field initialiser captures the HUD before the constructor body applies the preset,
         * so before is the pre-preview layout.
         */
        private final HudPreset preset; private final HudPreset before = HudPresets.capture("Previous HUD"); private boolean accepted;
        Preview(HudPreset preset) { super(Component.literal("Preview: " + preset.name())); this.preset = preset; HudPresets.apply(preset); }
        @Override protected void init() { addRenderableWidget(SkyLumeButton.builder(Component.literal("Cancel"), b -> onClose()).bounds(width / 2 - 154, height - 30, 100, 20).build()); addRenderableWidget(SkyLumeButton.builder(Component.literal("Apply"), b -> accept(false)).bounds(width / 2 - 50, height - 30, 100, 20).build()); addRenderableWidget(SkyLumeButton.builder(Component.literal("Apply + save"), b -> accept(true)).bounds(width / 2 + 54, height - 30, 100, 20).build()); }
        /**
         * accepted must be set before setScreen, because leaving this screen calls removed, which
         * would otherwise restore before. If saving the preset fails, accepted stays false and
         * onClose reverts.
         */
        private void accept(boolean save) { try { if (save) HudPresets.put(preset, ""); accepted = true; undo = before; SkyLumeSettings.save(); status = "Applied " + preset.name() + ". Undo is available."; minecraft.setScreen(HudPresetScreen.this); } catch (RuntimeException e) { status = e.getMessage(); onClose(); } }
        @Override public void removed() { if (!accepted) HudPresets.apply(before); }
        @Override public void onClose() { minecraft.setScreen(HudPresetScreen.this); }
        /**
         * A translucent backdrop keeps the live HUD preview visible behind the buttons.
         */
        @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float delta) { g.fill(0, 0, width, height, 0xB0181B24); HudWidgets.renderEditorPreview(g, null); super.extractRenderState(g, x, y, delta); g.centeredText(font, title, width / 2, 12, 0xFFFFFFFF); g.centeredText(font, "Only currently enabled widgets are visible; other layouts are included.", width / 2, height - 48, 0xFFE0E0E0); }
    }
}
