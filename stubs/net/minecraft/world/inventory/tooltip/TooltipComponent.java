// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.inventory.tooltip;

/** Extra tooltip content drawn as an image (none in this host). */
public interface TooltipComponent {
}
