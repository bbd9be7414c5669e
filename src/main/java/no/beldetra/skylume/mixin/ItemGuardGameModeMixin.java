/*
 * Lets ItemGuardClient veto two client actions in MultiPlayerGameMode: container slot clicks and
 * creative-mode item drops. Each hook runs at the method's start and cancels it when
 * ItemGuardClient returns true. In that case the vanilla method never runs, so nothing for that
 * action is sent to the server.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

import no.beldetra.skylume.itemguard.ItemGuardClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public abstract class ItemGuardGameModeMixin {
    @Inject(method = "handleContainerInput", at = @At("HEAD"), cancellable = true)
    private void skylume$guardContainer(int containerId, int slotId, int button, ContainerInput input,
            Player player, CallbackInfo callback) {
        // Every click argument is passed through unchanged, so ItemGuardClient can judge by
        // container, slot, button and input kind.
        if (ItemGuardClient.blockClick(containerId, slotId, button, input, player)) callback.cancel();
    }

    @Inject(method = "handleCreativeModeItemDrop", at = @At("HEAD"), cancellable = true)
    private void skylume$guardCreativeDrop(ItemStack stack, CallbackInfo callback) {
        if (ItemGuardClient.blockDrop(stack)) callback.cancel();
    }
}
