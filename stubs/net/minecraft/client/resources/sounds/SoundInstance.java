// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound to play, known by its id. */
public interface SoundInstance {
    Identifier getIdentifier();
}
