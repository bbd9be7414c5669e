// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.render;

import net.minecraft.resources.Identifier;

/** The texture a GUI element is drawn with. */
public record TextureSetup(Identifier texture) {
}
