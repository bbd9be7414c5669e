package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the container screen's origin.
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
}
