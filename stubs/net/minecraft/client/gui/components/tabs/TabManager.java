// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers (used by the YACL stand-in).
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jetbrains.annotations.Nullable;

/**
 * Shows one tab at a time: switching removes the old tab's widgets from the screen, adds the new
 * tab's widgets and lays them out in the tab area.
 */
public class TabManager {
    private final Consumer<AbstractWidget> addWidget;
    private final Consumer<AbstractWidget> removeWidget;
    private @Nullable Tab currentTab;
    private @Nullable ScreenRectangle tabArea;

    public TabManager(Consumer<AbstractWidget> addWidget, Consumer<AbstractWidget> removeWidget) {
        this.addWidget = addWidget;
        this.removeWidget = removeWidget;
    }

    public void setTabArea(ScreenRectangle tabArea) {
        this.tabArea = tabArea;
        if (currentTab != null) currentTab.doLayout(tabArea);
    }

    public @Nullable Tab getCurrentTab() {
        return currentTab;
    }

    /** Switches tabs; the click sound is not played by this stand-in. */
    public void setCurrentTab(Tab tab, boolean playClickSound) {
        // Reselecting the current tab re-adds its widgets; Minecraft ignores an unchanged tab.
        if (currentTab != null) currentTab.visitChildren(removeWidget);
        currentTab = tab;
        tab.visitChildren(addWidget);
        if (tabArea != null) tab.doLayout(tabArea);
    }
}
