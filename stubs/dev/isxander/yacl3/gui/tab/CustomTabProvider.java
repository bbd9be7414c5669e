// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.tab;

import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.client.gui.navigation.ScreenRectangle;

/**
 * Implemented by a category that builds its own tab; YACLScreen asks it for the category's tab.
 */
public interface CustomTabProvider {
    TabExt createTab(YACLScreen screen, ScreenRectangle tabArea);
}
