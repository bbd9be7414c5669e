package no.beldetra.skylume.mixin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import no.beldetra.skylume.ScrollableTooltipState;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes the mouse wheel to the tooltip scroll state first and cancels vanilla handling when it is consumed.
 */
@Mixin(MouseHandler.class)
public abstract class ScrollableTooltipMouseMixin {
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void skylume$scrollTooltip(long window, double scrollX, double scrollY, CallbackInfo ci) {
        // Shift state goes to the scroll state together with both wheel axes.
        Window minecraftWindow = Minecraft.getInstance().getWindow();
        boolean shift = InputConstants.isKeyDown(minecraftWindow, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(minecraftWindow, GLFW.GLFW_KEY_RIGHT_SHIFT);
        // Vanilla scrolling is cancelled only when the tooltip state consumed the wheel.
        if (ScrollableTooltipState.scroll(scrollX, scrollY, shift)) {
            ci.cancel();
        }
    }
}
