// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Lists every key mapping with its bound key; Done returns to the screen it was opened from. */
public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = 24;
        for (KeyMapping mapping : options.keyMappings) {
            // Mappings that don't fit above the Done button are not drawn in this stub, unlike the
            // game, which lists every mapping in a scrollable list with buttons to rebind them.
            if (y > height - 40) break;
            graphics.text(font, Component.translatable(mapping.getName()), width / 2 - 150, y, 0xFFFFFFFF);
            graphics.text(font, mapping.getTranslatedKeyMessage(), width / 2 + 40, y, 0xFFFFFFFF);
            y += 12;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
