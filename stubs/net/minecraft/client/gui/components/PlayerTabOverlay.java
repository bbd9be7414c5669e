// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components;

import java.util.Comparator;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.mixin.PlayerTabOrderAccessor;
import no.beldetra.skylume.mixin.PlayerTabOverlayAccessor;

/** The tab list: its footer text (null when unset); entries are ordered by profile name. */
public class PlayerTabOverlay implements PlayerTabOverlayAccessor, PlayerTabOrderAccessor {
    /**
     * This stub sorts by name only; Minecraft sorts spectators last and by team first.
     */
    private static final Comparator<PlayerInfo> PLAYER_COMPARATOR =
            Comparator.comparing(info -> info.getProfile().name(), String::compareToIgnoreCase);
    private Component footer;

    @Override
    public Component skylume$getFooter() {
        return footer;
    }
}
