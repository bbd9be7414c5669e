// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** One row of a drawn tooltip. */
public interface ClientTooltipComponent {
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTextTooltip(text);
    }

    /** The drawn form of a tooltip image; this host knows no image kinds, so every one is rejected. */
    static ClientTooltipComponent create(TooltipComponent image) {
        throw new IllegalArgumentException("Unknown TooltipComponent");
    }

    int getHeight(Font font);

    int getWidth(Font font);
}
