package no.beldetra.skylume.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets the storage overlay move a menu slot. Slot x and y are final in the game, so the setters
 * are marked mutable.
 */
@Mixin(Slot.class)
public interface SlotPositionAccessor {
    /**
     * The position is relative to the container screen's left and top.
     */
    @Mutable
    @Accessor("x")
    void skylume$setX(int x);

    /**
     * Uses the same origin as x. Set both, or the slot ends up half-moved.
     */
    @Mutable
    @Accessor("y")
    void skylume$setY(int y);
}
