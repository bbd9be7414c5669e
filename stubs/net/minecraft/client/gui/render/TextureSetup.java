// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.render;

/** The texture a GUI element is drawn with; nothing is drawn in this host, so nothing is kept. */
public final class TextureSetup {
}
