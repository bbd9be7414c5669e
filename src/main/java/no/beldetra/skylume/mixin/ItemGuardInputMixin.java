/*
 * Gives ItemGuardClient first look at each KeyboardHandler.keyPress call. When handleKey returns
 * true, the rest of keyPress is cancelled, and vanilla key handling never sees that key event.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import no.beldetra.skylume.itemguard.ItemGuardClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class ItemGuardInputMixin {
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void skylume$guardBinding(long window, int action, KeyEvent event, CallbackInfo callback) {
        // Releases reach handleKey too, since the action is passed through unfiltered.
        if (ItemGuardClient.handleKey(action, event)) callback.cancel();
    }
}
