// Stand-in for Mod Menu (com.terraformersmc.modmenu.api): minimal host class written from SkyLume's callers.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** Creates a config screen that returns to parent when closed. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
