package no.beldetra.skylume;

import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;

/** Official SkyLume links shown in the config screen. */
public final class SkyLumeLinks {
    /**
     * The Discord invite. It stays empty until the server is ready, which keeps every Discord
     * button in its "coming soon" state.
     */
    private static final String DISCORD_URL = "";

    private SkyLumeLinks() {
    }

    public static boolean hasDiscord() {
        // isBlank also treats a value of only whitespace as no invite.
        return !DISCORD_URL.isBlank();
    }

    /**
     * Opens the Discord invite after the vanilla link confirmation, which returns to parent.
     * Does nothing while no invite is set.
     */
    public static void openDiscord(Screen parent) {
        // No confirmation screen is opened without an invite.
        if (!hasDiscord()) {
            return;
        }
        ConfirmLinkScreen.confirmLinkNow(parent, DISCORD_URL);
    }
}
