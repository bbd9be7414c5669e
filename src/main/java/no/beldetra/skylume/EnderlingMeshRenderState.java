/*
 * Replaces a flat blit with a 16x16 quad mesh warped by CompanionDeformation for a companion pose.
 * withPose sets a static pose only for the length of a blit callback. During that time deform
 * swaps any BlitRenderState for this mesh and passes every other state through unchanged. The
 * constructor samples a 17x17 point grid in a 64-unit deformation space, maps it into the blit
 * rectangle and derives the screen bounds. buildVertices emits one quad per cell, with UVs
 * interpolated on the undeformed grid so the texture stretches over the warped positions.
 */
package no.beldetra.skylume;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import no.beldetra.skylume.companion.CompanionDeformation;
import no.beldetra.skylume.companion.CompanionPose;

public final class EnderlingMeshRenderState implements GuiElementRenderState {
    /**
     * The pose in effect during a withPose call; null outside one, which makes deform a
     * pass-through.
     */
    private static CompanionPose extractingPose;
    private final BlitRenderState source;
    private final float[] vertices;
    private final ScreenRectangle bounds;

    private EnderlingMeshRenderState(BlitRenderState source, CompanionPose pose) {
        this.source = source;
        int columns = 16;
        int rows = columns;
        // 17 x 17 grid points with two floats each: 578 values, row-major.
        vertices = new float[(columns + 1) * (rows + 1) * 2];
        float screenMinX = Float.POSITIVE_INFINITY, screenMinY = Float.POSITIVE_INFINITY;
        float screenMaxX = Float.NEGATIVE_INFINITY, screenMaxY = Float.NEGATIVE_INFINITY;
        for (int row = 0; row <= rows; row++) for (int column = 0; column <= columns; column++) {
            // The deformation works in a 64x64 space; column 4 of 16, for example, samples x = 16
            // before deformation.
            CompanionDeformation.Point point = CompanionDeformation.point(64f * column / columns, 64f * row / rows, pose);
            // Scales deformed points back onto the blit rectangle, so 0 maps to x0 and 64 to x1.
            float x = source.x0() + (source.x1() - source.x0()) * point.x() / 64f;
            float y = source.y0() + (source.y1() - source.y0()) * point.y() / 64f;
            int index = (row * (columns + 1) + column) * 2;
            vertices[index] = x; vertices[index + 1] = y;
            screenMinX = Math.min(screenMinX, x); screenMinY = Math.min(screenMinY, y);
            screenMaxX = Math.max(screenMaxX, x); screenMaxY = Math.max(screenMaxY, y);
        }
        // Bounds are widened to whole pixels around every deformed point, transformed by the
        // blit's pose, and then clipped to the scissor area when one exists.
        ScreenRectangle transformed = new ScreenRectangle((int) Math.floor(screenMinX),
                (int) Math.floor(screenMinY), (int) Math.ceil(screenMaxX) - (int) Math.floor(screenMinX),
                (int) Math.ceil(screenMaxY) - (int) Math.floor(screenMinY)).transformMaxBounds(source.pose());
        bounds = source.scissorArea() == null ? transformed : transformed.intersection(source.scissorArea());
    }

    public static void withPose(CompanionPose pose, Runnable blit) {
        CompanionPose previous = extractingPose;
        // The finally block restores the previous pose, so nested calls and exceptions leave the
        // static field as it was.
        try { extractingPose = pose; blit.run(); }
        finally { extractingPose = previous; }
    }

    public static GuiElementRenderState deform(GuiElementRenderState original) {
        if (extractingPose == null || !(original instanceof BlitRenderState blit)) return original;
        return new EnderlingMeshRenderState(blit, extractingPose);
    }

    @Override public RenderPipeline pipeline() { return source.pipeline(); }
    @Override public TextureSetup textureSetup() { return source.textureSetup(); }
    @Override public ScreenRectangle scissorArea() { return source.scissorArea(); }
    @Override public ScreenRectangle bounds() { return bounds; }

    @Override public void buildVertices(VertexConsumer consumer) {
        int grid = 16;
        for (int row = 0; row < grid; row++) for (int column = 0; column < grid; column++) {
            // Corner order per cell is top-left, bottom-left, bottom-right, top-right.
            vertex(consumer, column, row); vertex(consumer, column, row + 1);
            vertex(consumer, column + 1, row + 1); vertex(consumer, column + 1, row);
        }
    }

    private void vertex(VertexConsumer consumer, int column, int row) {
        int grid = 16;
        // Uses the same row-major index layout as the constructor.
        int index = (row * (grid + 1) + column) * 2;
        consumer.addVertexWith2DPose(source.pose(), vertices[index], vertices[index + 1])
                .setUv(source.u0() + (source.u1() - source.u0()) * column / grid,
                        source.v0() + (source.v1() - source.v0()) * row / grid)
                .setColor(source.color());
    }
}
