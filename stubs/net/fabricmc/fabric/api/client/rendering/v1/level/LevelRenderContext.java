// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * What a level render event sees of the frame being drawn. The host implements it; the level
 * state and the submit collector are host types the mod never names, so they are kept here.
 */
public interface LevelRenderContext {
    LevelState levelState();

    PoseStack poseStack();

    SubmitNodeCollector submitNodeCollector();

    /** The extracted level state of the frame; the mod reads only the camera. */
    final class LevelState {
        public CameraRenderState cameraRenderState;
    }

    /** Takes world geometry and name tags for the frame; a host records what would be drawn. */
    interface SubmitNodeCollector {
        void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

        void submitNameTag(PoseStack poseStack, Vec3 offset, int index, Component name, boolean seeThrough,
                int lightCoords, double distanceSquared, CameraRenderState camera);
    }

    /** Writes vertices for one custom geometry submission. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
