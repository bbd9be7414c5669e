/*
 * Shows a titled list of choice buttons and hands the picked value to a callback before the parent
 * screen returns. initMenu stacks one button per choice from y 36 in 24 pixel steps and pins
 * Cancel 30 pixels above the bottom edge, while minimumContentHeight reports the height those rows
 * need. Rendering paints the panel, title and empty hint first, then lets the superclass draw the
 * widgets on top.
 */
package no.beldetra.skylume;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picks one entry from a list of choices. Choosing passes the value to onChoose and then returns
 * to the parent, so the parent's init sees the new value; Cancel returns without a choice. Long
 * lists scroll.
 */
public final class UtilityChoiceScreen extends SkyLumeMenuScreen {
    private static final int TOP = 36;
    private static final int ROW = 24;

    /** value is handed to the callback, label is shown on the button. */
    public record Choice(String value, String label) {
    }

    private final Screen parent;
    private final List<Choice> choices;
    private final Consumer<String> onChoose;

    public UtilityChoiceScreen(Screen parent, String title, List<Choice> choices, Consumer<String> onChoose) {
        super(Component.literal(title));
        this.parent = parent;
        // Copied so later changes to the caller's list cannot change the buttons; List.copyOf also
        // rejects null entries.
        this.choices = List.copyOf(choices);
        this.onChoose = onChoose;
    }

    @Override
    protected int minimumContentHeight() {
        // Reserves at least one row when the list is empty, where the "Nothing to choose yet."
        // hint sits; for example, 3 choices give 36 + 72 + 40 = 148.
        return TOP + Math.max(1, choices.size()) * ROW + 40;
    }

    @Override
    protected void initMenu() {
        // Buttons are at most 320 wide and keep a 12 pixel margin on narrow screens; a width of
        // 200 gives 176 wide buttons at left 12.
        int buttonWidth = Math.min(320, width - 24);
        int left = (width - buttonWidth) / 2;
        for (int index = 0; index < choices.size(); index++) {
            Choice choice = choices.get(index);
            addRenderableWidget(SkyLumeButton.builder(Component.literal(choice.label()), button -> choose(choice))
                    .bounds(left, TOP + index * ROW, buttonWidth, 20).build());
        }
        addRenderableWidget(SkyLumeButton.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(left, height - 30, buttonWidth, 20).build());
    }

    private void choose(Choice choice) {
        onChoose.accept(choice.value());
        minecraft.setScreen(parent);
    }

    @Override
    public void extractMenuRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        graphics.fill(0, 0, width, height, palette.panel);
        graphics.centeredText(font, title, width / 2, 14, palette.highlight);
        if (choices.isEmpty()) {
            graphics.centeredText(font, Component.literal("Nothing to choose yet."), width / 2, TOP + 6, palette.muted);
        }
        super.extractMenuRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
