package no.beldetra.skylume.mixin;

import java.lang.reflect.Field;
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
    @SuppressWarnings("unchecked")
    static Comparator<PlayerInfo> skylume$order() {
        // The accessor replaces this body, so it only runs if the mixin was not applied; then it
        // reads the same private field itself.
        try {
            Field field = PlayerTabOverlay.class.getDeclaredField("PLAYER_COMPARATOR");
            field.setAccessible(true);
            return (Comparator<PlayerInfo>) field.get(null);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }
}
