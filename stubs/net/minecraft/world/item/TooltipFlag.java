// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.item;

/** Whether a tooltip shows advanced details. */
public interface TooltipFlag {
    /**
     * Minecraft's flags report isAdvanced; these have no methods.
     */
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
