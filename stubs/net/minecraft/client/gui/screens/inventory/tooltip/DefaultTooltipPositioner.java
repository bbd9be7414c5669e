// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

/**
 * Puts the tooltip 12 pixels right of and above the mouse, flipped to the left when it would leave
 * the right edge and moved up when it would leave the bottom.
 */
public final class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {
    }

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        int left = x + 12;
        int top = y - 12;
        if (left + width > screenWidth) left = Math.max(x - 24 - width, 4);
        if (top + height + 3 > screenHeight) top = screenHeight - height - 3;
        return new Vector2i(left, Math.max(top, 4));
    }
}
