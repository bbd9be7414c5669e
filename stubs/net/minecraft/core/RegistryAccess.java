// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.core;

/** Access to the registries the server sent; this host uses the built-in ones. */
public interface RegistryAccess {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
