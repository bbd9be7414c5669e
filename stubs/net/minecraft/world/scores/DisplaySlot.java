// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.scores;

/** Where an objective is shown. */
public enum DisplaySlot {
    /**
     * Minecraft has more slots, such as LIST.
     */
    SIDEBAR
}
