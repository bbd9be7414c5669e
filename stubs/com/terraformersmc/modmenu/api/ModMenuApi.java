// Stand-in for Mod Menu (com.terraformersmc.modmenu.api): minimal host class written from SkyLume's callers.
package com.terraformersmc.modmenu.api;

/** A "modmenu" entrypoint offering the mod's config screen. */
public interface ModMenuApi {
    /** The factory for the config screen; by default the mod has none (it returns null). */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
