// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.sounds;

import host.HostLog;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds; this host only reports each one as {@code [sound] <id>}. */
public class SoundManager {
    public void play(SoundInstance sound) {
        HostLog.emit("sound", sound.getIdentifier().toString());
    }
}
