// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** What the camera can see; this host has no view volume, so every box counts as visible. */
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
