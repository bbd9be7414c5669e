// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;

/** A sound played at a position. */
public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, double x, double y, double z, float volume) {
        this.sound = sound;
        // Kept exact here, unlike the game's packet, which stores coordinates in eighths of a
        // block.
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getVolume() {
        return volume;
    }
}
