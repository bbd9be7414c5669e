// Stand-in for Fabric Loader (net.fabricmc.loader.api): minimal host class written from SkyLume's callers.
package net.fabricmc.loader.api;

/** A mod version as written in its fabric.mod.json. */
@FunctionalInterface
public interface Version {
    String getFriendlyString();
}
