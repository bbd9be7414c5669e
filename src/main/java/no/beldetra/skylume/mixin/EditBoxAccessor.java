/*
 * Mixin accessor that reads EditBox's private maxLength, the box's current character limit.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EditBox.class)
public interface EditBoxAccessor {

    @Accessor("maxLength")
    int skylume$getMaxLength();
}
