/*
 * Shifts each tooltip drawn through the graphics extractor by an offset from
 * ScrollableTooltipState. The hook runs just before the tooltip method's pushMatrix call, after
 * vanilla has positioned the tooltip. It rewrites the positioned x and y locals in place, so the
 * drawn tooltip moves while vanilla's positioning logic stays as it is.
 */
package no.beldetra.skylume.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.resources.Identifier;

import no.beldetra.skylume.ScrollableTooltipState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Offsets Minecraft's positioned tooltip immediately before it is drawn.
 */
@Mixin(value = GuiGraphicsExtractor.class, priority = 1100)
public abstract class ScrollableTooltipGraphicsMixin {
    @Inject(
            method = "tooltip",
            at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;pushMatrix()Lorg/joml/Matrix3x2fStack;")
    )
    private void skylume$moveTooltip(
            Font font,
            List<ClientTooltipComponent> components,
            int x,
            int y,
            ClientTooltipPositioner tooltipPositioner,
            @Nullable Identifier background,
            CallbackInfo ci,
            @Local(ordinal = 6) LocalIntRef adjustedX,
            @Local(ordinal = 7) LocalIntRef adjustedY
    ) {
        // The state receives the tooltip's contents and final position and returns a shift, which
        // is added to the position rather than replacing it.
        ScrollableTooltipState.Offset offset = ScrollableTooltipState.beforeRender(
                font,
                components,
                adjustedX.get(),
                adjustedY.get()
        );
        adjustedX.set(adjustedX.get() + offset.x());
        adjustedY.set(adjustedY.get() + offset.y());
    }
}
