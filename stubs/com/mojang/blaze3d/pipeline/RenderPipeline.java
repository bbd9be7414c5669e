// Stand-in for Minecraft (com.mojang.blaze3d): minimal host class written from SkyLume's callers.
package com.mojang.blaze3d.pipeline;

/** A named way of drawing (shaders and blending); only the name is kept. */
public final class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
