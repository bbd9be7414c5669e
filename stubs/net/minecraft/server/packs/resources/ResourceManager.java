// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Finds resources by id. */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);
}
