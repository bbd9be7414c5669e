// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A map of named values: strings, numbers and nested tags. */
public class CompoundTag {
    /**
     * A LinkedHashMap keeps keys in insertion order, while Minecraft's tag map has no set key
     * order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String text ? Optional.of(text) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number number ? number.intValue() : fallback;
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    /** Raw value access, for encoding. */
    public Object get(String key) {
        // Gives the plain Java value (String, Integer, Double or CompoundTag), where Minecraft
        // gives a Tag.
        return values.get(key);
    }

    /** A deep copy. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Prints Map.toString form such as {name=x}, not Minecraft's SNBT text.
        return values.toString();
    }
}
