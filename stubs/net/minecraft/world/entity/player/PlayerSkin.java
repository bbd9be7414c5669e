// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

/** A player's skin textures; only the body texture is used. */
public record PlayerSkin(ClientAsset.Texture body) {
}
