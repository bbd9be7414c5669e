// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.phys;

/** An axis-aligned box between two corners; this host's frustum sees every box, so the corners are not kept. */
public class AABB {
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
    }
}
