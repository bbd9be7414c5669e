// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** Client-side asset references. */
public interface ClientAsset {
    /** A texture asset with the path it is drawn from. */
    record Texture(Identifier id, Identifier texturePath) {
    }
}
