// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** The built-in skins a player without a downloaded skin gets, picked by the player's id. */
public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID id) {
        int index = Math.floorMod(id.hashCode(), NAMES.length * 2);
        String path = "entity/player/" + (index < NAMES.length ? "slim/" : "wide/") + NAMES[index % NAMES.length];
        return new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace(path),
                Identifier.withDefaultNamespace("textures/" + path + ".png")));
    }
}
