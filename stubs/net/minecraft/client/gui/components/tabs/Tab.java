// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

/** One page of a tabbed screen. */
public interface Tab {
    Component getTabTitle();

    /** Hands every widget of the page to the consumer. */
    void visitChildren(Consumer<AbstractWidget> consumer);

    /** Lays the page out inside the area. */
    void doLayout(ScreenRectangle area);
}
