/*
 * Reports keyboard activity to EnderlingCompanion from the start of every KeyboardHandler.keyPress
 * call.
 */
package no.beldetra.skylume.mixin;

import static org.lwjgl.glfw.GLFW.GLFW_RELEASE;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import no.beldetra.skylume.EnderlingCompanion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class EnderlingKeyboardInputMixin {
    @Inject(method = "keyPress", at = @At("HEAD"))
    private void skylume$recordEnderlingKeyboardInput(long window, int action, KeyEvent event,
            CallbackInfo callback) {
        // Presses and repeats count as input. Releases do not, so letting go of a key does not
        // register new activity.
        if (action != GLFW_RELEASE) EnderlingCompanion.recordInput();
    }
}
