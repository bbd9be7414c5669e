// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

/** A data format that may also look up registry entries; it writes what its delegate writes. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        // Ignores registries, so no lookups work here.
        return new RegistryOps<>(delegate);
    }

    /** The plain format underneath. */
    public DynamicOps<T> delegate() {
        return delegate;
    }
}
