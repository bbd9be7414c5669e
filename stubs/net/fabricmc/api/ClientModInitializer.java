// Stand-in for Fabric Loader (net.fabricmc.api): minimal host class written from SkyLume's callers.
package net.fabricmc.api;

/** A "client" entrypoint; the host calls it once at start-up. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
