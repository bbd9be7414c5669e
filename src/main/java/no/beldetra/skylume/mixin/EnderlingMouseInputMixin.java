/*
 * Reports mouse activity to EnderlingCompanion from the start of MouseHandler's button, scroll and
 * cursor-move callbacks. All three use the same recordInput call, so they share whatever activity
 * state it keeps.
 */
package no.beldetra.skylume.mixin;

import static org.lwjgl.glfw.GLFW.GLFW_RELEASE;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import no.beldetra.skylume.EnderlingCompanion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class EnderlingMouseInputMixin {
    @Inject(method = "onButton", at = @At("HEAD"))
    private void skylume$recordEnderlingButton(long window, MouseButtonInfo button, int action,
            CallbackInfo callback) {
        // As with the keyboard hook, only presses count and releases are skipped.
        if (action != GLFW_RELEASE) EnderlingCompanion.recordInput();
    }

    @Inject(method = "onScroll", at = @At("HEAD"))
    private void skylume$recordEnderlingScroll(long window, double horizontal, double vertical,
            CallbackInfo callback) {
        // A scroll event with zero offset on both axes is not counted.
        if (horizontal != 0 || vertical != 0) EnderlingCompanion.recordInput();
    }

    @Inject(method = "onMove", at = @At("HEAD"))
    private void skylume$recordEnderlingMove(long window, double x, double y, CallbackInfo callback) {
        // Every move callback counts, with no distance threshold, so even a small cursor drift
        // registers.
        EnderlingCompanion.recordInput();
    }
}
