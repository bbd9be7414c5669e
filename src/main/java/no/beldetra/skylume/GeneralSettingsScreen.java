/*
 * Shows a small centred panel with a HUD visibility toggle, a copy-coordinates action and a Done
 * button that returns to the parent screen. The toggle's label is read back from SkyLumeClient
 * after each click.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GeneralSettingsScreen extends Screen {
    private final Screen parent;

    public GeneralSettingsScreen(Screen parent) {
        super(Component.translatable("skylume.config.general"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int x = width / 2 - 105;
        int y = height / 2 - 28;
        // The label is rebuilt after toggling so it reflects the visibility SkyLumeClient now
        // reports.
        addRenderableWidget(Button.builder(hudButtonMessage(), button -> {
            SkyLumeClient.toggleHud();
            button.setMessage(hudButtonMessage());
        }).bounds(x, y, 210, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("skylume.config.copy_coordinates"),
                        button -> SkyLumeClient.copyCoordinates(minecraft))
                .bounds(x, y + 25, 210, 20)
                .build());
        // Done sits 30 pixels below the copy button, a wider gap than the 25-pixel step between
        // the first two buttons.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(x, y + 55, 210, 20)
                .build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The 244-pixel-wide backdrop is drawn before super so the buttons render above it.
        graphics.fill(width / 2 - 122, height / 2 - 70, width / 2 + 122, height / 2 + 58, 0xE0101626);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, height / 2 - 56, 0xFF80D8FF);
        graphics.centeredText(font, Component.translatable("skylume.config.general_help"),
                width / 2, height / 2 - 41, 0xFFB0BEC5);
    }

    private Component hudButtonMessage() {
        return Component.translatable(SkyLumeClient.isHudVisible() ? "skylume.config.hud_on" : "skylume.config.hud_off");
    }
}
