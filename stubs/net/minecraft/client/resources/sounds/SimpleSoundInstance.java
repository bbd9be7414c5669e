// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** A sound played once, not placed in the world (user interface sounds). */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;

    public SimpleSoundInstance(Identifier identifier) {
        this.identifier = identifier;
    }

    /** The sound; volume and pitch are not kept, as this host only reports sounds by id. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location());
    }

    public static SimpleSoundInstance forUI(Identifier sound, float pitch) {
        return new SimpleSoundInstance(sound);
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }
}
