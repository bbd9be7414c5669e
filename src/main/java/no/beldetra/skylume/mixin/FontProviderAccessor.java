/*
 * Mixin accessor that reads the private Font.Provider a Font was built with.
 */
package no.beldetra.skylume.mixin;

import net.minecraft.client.gui.Font;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Font.class)
public interface FontProviderAccessor {

    @Accessor("provider")
    Font.Provider skylume$provider();
}
