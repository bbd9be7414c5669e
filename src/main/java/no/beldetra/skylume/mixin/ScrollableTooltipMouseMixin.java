package no.beldetra.skylume.mixin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import no.beldetra.skylume.CursorPositionRetention;
import no.beldetra.skylume.ScrollableTooltipState;
import no.beldetra.skylume.qol.CursorRetentionState;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes the mouse wheel to the tooltip scroll state first and cancels vanilla handling when it is consumed.
 * Also hands the mouse grab and release to CursorPositionRetention, so a menu opened soon after
 * another closed gets the cursor back where it was.
 */
@Mixin(MouseHandler.class)
public abstract class ScrollableTooltipMouseMixin {
    @Shadow
    private double xpos;
    @Shadow
    private double ypos;
    @Shadow
    private boolean mouseGrabbed;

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

    /** Before a grab the cursor is still where the closing menu left it. */
    @Inject(method = "grabMouse", at = @At("HEAD"))
    private void skylume$beforeGrab(CallbackInfo ci) {
        if (!mouseGrabbed) {
            CursorPositionRetention.beforeMouseGrab(xpos, ypos);
        }
    }

    /** After the grab the cursor sits at the window centre. */
    @Inject(method = "grabMouse", at = @At("RETURN"))
    private void skylume$afterGrab(CallbackInfo ci) {
        if (mouseGrabbed) {
            CursorPositionRetention.afterMouseGrab(xpos, ypos);
        }
    }

    /** The release centred the cursor; a recent grab's position replaces the centre once. */
    @Inject(method = "releaseMouse", at = @At("RETURN"))
    private void skylume$afterRelease(CallbackInfo ci) {
        CursorRetentionState.Position restored = CursorPositionRetention.afterMouseRelease(xpos, ypos);
        if (restored != null) {
            xpos = restored.x();
            ypos = restored.y();
        }
    }
}
