// Stand-in for Fabric Loader (net.fabricmc.loader.api): minimal host class written from SkyLume's callers.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** A loaded mod. */
@FunctionalInterface
public interface ModContainer {
    ModMetadata getMetadata();
}
