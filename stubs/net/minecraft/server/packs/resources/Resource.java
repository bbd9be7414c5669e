// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.server.packs.resources;

/** One resource file found by a resource manager. */
public class Resource {
}
