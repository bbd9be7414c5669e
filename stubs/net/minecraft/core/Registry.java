// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/**
 * A registry of values by id. Unknown ids are created on demand by the factory, so any vanilla id
 * string resolves to a value whose key is that id.
 */
public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final Function<Identifier, T> factory;

    public Registry(Function<Identifier, T> factory) {
        this.factory = factory;
    }

    /** The value registered under the id, created on first use. */
    public synchronized T getValue(Identifier id) {
        T value = byId.get(id);
        // Minecraft never registers on lookup; unknown item or block ids give air.
        if (value == null) {
            value = factory.apply(id);
            byId.put(id, value);
            byValue.put(value, id);
        }
        return value;
    }

    /** The id of a registered value, or null when the value is not in this registry. */
    public synchronized Identifier getKey(T value) {
        return byValue.get(value);
    }
}
