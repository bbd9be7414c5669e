package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the container screen's origin and its hovered-slot lookup.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    /**
     * Field names must match the target class exactly or the mixin fails to apply.
     */
    @Accessor("leftPos")
    int skylume$getLeftPos();

    @Accessor("topPos")
    int skylume$getTopPos();

    /**
     * The screen's own slot lookup at a screen position; null when no slot is there.
     */
    @Invoker("getHoveredSlot")
    Slot skylume$findHoveredSlot(double x, double y);
}
