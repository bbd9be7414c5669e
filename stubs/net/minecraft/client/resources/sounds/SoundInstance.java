// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound to play: which one, how loud and at what pitch. */
public interface SoundInstance {
    Identifier getIdentifier();

    float getVolume();

    float getPitch();
}
