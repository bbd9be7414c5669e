/*
 * Resets the shared tooltip scroll offset whenever any screen closes, so a tooltip on the next
 * screen starts unscrolled instead of keeping the previous offset.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.screens.Screen;

import no.beldetra.skylume.ScrollableTooltipState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resets the tooltip scroll offset when a screen closes.
 */
@Mixin(Screen.class)
public abstract class ScrollableTooltipScreenMixin {
    /**
     * A HEAD injection, so the reset runs before the screen's own close logic.
     */
    @Inject(method = "onClose", at = @At("HEAD"))
    private void skylume$resetTooltipScroll(CallbackInfo ci) {
        ScrollableTooltipState.reset();
    }
}
