// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public interface DeltaTracker {
    /** Always at the latest tick (partial tick 1). */
    DeltaTracker ONE = ignoreFrozen -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
