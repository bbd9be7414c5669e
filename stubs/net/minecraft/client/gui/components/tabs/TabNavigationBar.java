// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers (used by the YACL stand-in).
package net.minecraft.client.gui.components.tabs;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A row of equally wide tab titles; clicking one makes it the current tab. */
public class TabNavigationBar extends AbstractWidget {
    private final TabManager tabManager;
    private final List<Tab> tabs;

    /**
     * The bar is built directly here, while the game's bar has a private constructor and is made
     * through its builder.
     */
    public TabNavigationBar(TabManager tabManager, List<Tab> tabs, int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
        this.tabManager = tabManager;
        this.tabs = List.copyOf(tabs);
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (tabs.isEmpty()) return;
        int tabWidth = getWidth() / tabs.size();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            int color = tab == tabManager.getCurrentTab() ? 0xFFFFFFFF : 0xFFA0A0A0;
            graphics.centeredText(Minecraft.getInstance().font, tab.getTabTitle(), getX() + i * tabWidth + tabWidth / 2,
                    getY() + (getHeight() - 8) / 2, color);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (tabs.isEmpty()) return;
        int index = (int) ((event.x() - getX()) * tabs.size() / getWidth());
        tabManager.setCurrentTab(tabs.get(Math.max(0, Math.min(tabs.size() - 1, index))), true);
    }

    /**
     * This stub gives no narration, while the game's bar narrates the selected tab.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
