// Stand-in for Minecraft (com.mojang.blaze3d): minimal host class written from SkyLume's callers.
package com.mojang.blaze3d.pipeline;

/** A way of drawing (shaders and blending); nothing is drawn in this host, so nothing is kept. */
public final class RenderPipeline {
}
