// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;

import no.beldetra.skylume.mixin.ClientTextTooltipAccessor;

/** A tooltip row of text, 10 pixels high. */
public class ClientTextTooltip implements ClientTooltipComponent, ClientTextTooltipAccessor {
    private final FormattedCharSequence text;

    public ClientTextTooltip(FormattedCharSequence text) {
        this.text = text;
    }

    @Override
    public FormattedCharSequence skylume$getText() {
        return text;
    }

    @Override
    public int getHeight(Font font) {
        return 10;
    }

    @Override
    public int getWidth(Font font) {
        return font.width(text);
    }
}
