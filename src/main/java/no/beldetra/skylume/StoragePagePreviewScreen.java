/*
 * Shows a single stored page as one centered card with a done button that returns to the parent
 * screen; no query is passed, so no item is marked as a search match.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class StoragePagePreviewScreen extends Screen {
    private final Screen parent;
    private final StorageIndex.StoragePage storagePage;

    public StoragePagePreviewScreen(Screen parent, StorageIndex.StoragePage storagePage) {
        super(Component.translatable("skylume.storage.page_preview", storagePage.label));
        this.parent = parent;
        this.storagePage = storagePage;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 50, height - 35, 100, 20)
                .build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int width = 190;
        int height = 128;
        int x = (this.width - width) / 2;
        // The panel sits 10 pixels above center and never higher than 30, so the title drawn 20
        // pixels above it stays on the screen.
        int y = Math.max(30, (this.height - height) / 2 - 10);

        SkyLumeTheme.Palette palette = SkyLumeTheme.storage();
        graphics.fill(x, y, x + width, y + height, palette.panel);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, this.width / 2, y - 20, palette.highlight);
        StoragePageRenderer.renderCard(graphics, storagePage, "", x + 9, y + 6, mouseX, mouseY);
        graphics.centeredText(font, Component.translatable("skylume.storage.manual_open"), this.width / 2, y + height + 6, palette.muted);
    }
}
