/*
 * Mixin interface whose getter Mixin generates at runtime to read the private formatted text of a
 * plain text tooltip line.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the formatted text of ordinary text tooltips.
 */
@Mixin(ClientTextTooltip.class)
public interface ClientTextTooltipAccessor {
    @Accessor("text")
    FormattedCharSequence skylume$getText();
}
