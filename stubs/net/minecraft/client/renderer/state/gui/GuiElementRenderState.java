// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

/** One GUI element ready to draw: how, with which texture, where, and its vertices. */
public interface GuiElementRenderState {
    RenderPipeline pipeline();

    TextureSetup textureSetup();

    /** The clip area, or null when not clipped. */
    ScreenRectangle scissorArea();

    /** The screen area covered, or null when nothing is covered. */
    ScreenRectangle bounds();

    void buildVertices(VertexConsumer consumer);
}
