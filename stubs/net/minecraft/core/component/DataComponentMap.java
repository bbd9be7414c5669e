// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.core.component;

import java.util.Map;
import java.util.Set;

/** A read-only view of an item's components; equal maps have equal hash codes. */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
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
