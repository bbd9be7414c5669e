// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.sounds;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** The vanilla sounds SkyLume names; some are holders, as in the game. */
public final class SoundEvents {
    public static final SoundEvent BAT_HURT = sound("entity.bat.hurt");
    public static final SoundEvent BAT_DEATH = sound("entity.bat.death");
    public static final SoundEvent ARROW_HIT_PLAYER = sound("entity.arrow.hit_player");
    public static final SoundEvent BELL_BLOCK = sound("block.bell.use");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(sound("block.note_block.pling"));
    /**
     * Only two of Minecraft's eight variants.
     */
    public static final List<Holder<SoundEvent>> GOAT_HORN_SOUND_VARIANTS = List.of(
            Holder.direct(sound("item.goat_horn.sound.0")), Holder.direct(sound("item.goat_horn.sound.1")));

    private SoundEvents() {
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}
