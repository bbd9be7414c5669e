// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world;

/** The hand used for an interaction. */
public enum InteractionHand {
    /**
     * No OFF_HAND here.
     */
    MAIN_HAND
}
