// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.core.component;

import java.util.Map;

/** A read-only view of an item's components; equal maps have equal hash codes. */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentMap map && map.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
