/*
 * Watches every title the HUD is asked to show. When the text, with formatting codes removed,
 * reads exactly YOU ARE AFK, it tells EnderlingCompanion that the server has flagged the player as
 * AFK.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.EnderlingCompanion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class EnderlingAfkTitleMixin {
    @Inject(method = "setTitle", at = @At("HEAD"))
    private void skylume$confirmEnderlingAfkTitle(Component title, CallbackInfo callback) {
        // replaceAll drops each section sign together with the character after it, so a coloured
        // "§cYOU ARE AFK " still matches after strip.
        if (title != null && title.getString().replaceAll("§.", "")
                .strip().equals("YOU ARE AFK")) {
            EnderlingCompanion.confirmServerAfk();
        }
    }
}
