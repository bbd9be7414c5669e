// Stand-in for Fabric Loader (net.fabricmc.loader.api): minimal host class written from SkyLume's callers.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod's fabric.mod.json says about it. */
@FunctionalInterface
public interface ModMetadata {
    Version getVersion();
}
