// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

/** The camera of the frame being drawn: where it is and what it can see. */
public class CameraRenderState {
    public Vec3 pos;
    public Frustum cullFrustum;
}
