// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.server.packs.resources;

/** Something reloaded with the resource packs. */
public interface PreparableReloadListener {
    /** What a reload hands its listeners. */
    record SharedState(ResourceManager resourceManager) {
    }
}
