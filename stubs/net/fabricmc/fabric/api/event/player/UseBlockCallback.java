// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Fired by the host when the player uses a block. The first listener result other than PASS is
 * returned and the rest are skipped; PASS lets the normal interaction go ahead.
 */
@FunctionalInterface
public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = EventFactory.createArrayBacked(UseBlockCallback.class,
            listeners -> (player, level, hand, hitResult) -> {
                for (UseBlockCallback listener : listeners) {
                    InteractionResult result = listener.interact(player, level, hand, hitResult);
                    if (result != InteractionResult.PASS) {
                        return result;
                    }
                }
                return InteractionResult.PASS;
            });

    /**
     * Takes a ClientLevel here. Fabric API passes a Level, since it also fires server-side.
     */
    InteractionResult interact(Player player, ClientLevel level, InteractionHand hand, BlockHitResult hitResult);
}
