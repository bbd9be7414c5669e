/*
 * Mixin accessor that reads PlayerTabOverlay's private footer, the text shown under the player
 * list.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerTabOverlay.class)
public interface PlayerTabOverlayAccessor {
    @Accessor("footer")
    Component skylume$getFooter();
}
