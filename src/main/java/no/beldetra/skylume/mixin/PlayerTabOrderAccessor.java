package no.beldetra.skylume.mixin;

import java.util.Comparator;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the tab list's private static player order.
 */
@Mixin(PlayerTabOverlay.class)
public interface PlayerTabOrderAccessor {

    @Accessor("PLAYER_COMPARATOR")
    static Comparator<PlayerInfo> skylume$order() {
        // The accessor replaces this body, so it only runs if the mixin was not applied.
        throw new AssertionError();
    }
}
