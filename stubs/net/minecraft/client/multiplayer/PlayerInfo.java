// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

/** A tab list entry: the player's profile, skin and the tab list text (null shows the name). */
public class PlayerInfo {
    private final GameProfile profile;
    private final Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, Component tabListDisplayName) {
        this.profile = profile;
        this.tabListDisplayName = tabListDisplayName;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    /** The player's skin: this host downloads none, so the default skin chosen by id. */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(profile.id());
    }
}
