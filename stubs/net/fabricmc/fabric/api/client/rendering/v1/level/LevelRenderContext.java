// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Vector3f;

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

    /**
     * Host hook: a frame that keeps what the mod submits instead of drawing it. Custom geometry
     * is read as line pairs (LINES render types: every two vertices are one line) in the
     * submitted pose; name tags keep their text, transformed position and see-through flag.
     */
    final class Recording implements LevelRenderContext {
        public record Line(Vector3f from, Vector3f to, int color, float width) {
        }

        public record NameTag(String text, Vector3f position, boolean seeThrough) {
        }

        public final List<Line> lines = new ArrayList<>();
        public final List<NameTag> nameTags = new ArrayList<>();
        private final LevelState state = new LevelState();
        private final PoseStack poseStack = new PoseStack();

        public Recording(CameraRenderState camera) {
            state.cameraRenderState = camera;
        }

        @Override
        public LevelState levelState() {
            return state;
        }

        @Override
        public PoseStack poseStack() {
            return poseStack;
        }

        @Override
        public SubmitNodeCollector submitNodeCollector() {
            return new SubmitNodeCollector() {
                @Override
                public void submitCustomGeometry(PoseStack stack, RenderType renderType, CustomGeometryRenderer renderer) {
                    List<Vector3f> positions = new ArrayList<>();
                    List<int[]> colors = new ArrayList<>();
                    List<float[]> widths = new ArrayList<>();
                    renderer.render(stack.last(), new VertexConsumer() {
                        @Override
                        public VertexConsumer addVertex(float x, float y, float z) {
                            positions.add(new Vector3f(x, y, z));
                            colors.add(new int[] {0});
                            widths.add(new float[] {1.0F});
                            return this;
                        }

                        @Override
                        public VertexConsumer setColor(int argb) {
                            colors.getLast()[0] = argb;
                            return this;
                        }

                        @Override
                        public VertexConsumer setUv(float u, float v) {
                            return this;
                        }

                        @Override
                        public VertexConsumer setNormal(float x, float y, float z) {
                            return this;
                        }

                        @Override
                        public VertexConsumer setLineWidth(float width) {
                            widths.getLast()[0] = width;
                            return this;
                        }
                    });
                    for (int i = 0; i + 1 < positions.size(); i += 2) {
                        lines.add(new Line(positions.get(i), positions.get(i + 1), colors.get(i)[0], widths.get(i)[0]));
                    }
                }

                @Override
                public void submitNameTag(PoseStack stack, Vec3 offset, int index, Component name, boolean seeThrough,
                        int lightCoords, double distanceSquared, CameraRenderState camera) {
                    Vector3f position = stack.last().pose().transformPosition((float) offset.x, (float) offset.y, (float) offset.z, new Vector3f());
                    nameTags.add(new NameTag(name.getString(), position, seeThrough));
                }
            };
        }
    }

    /** Writes vertices for one custom geometry submission. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
