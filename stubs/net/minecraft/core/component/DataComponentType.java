// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.core.component;

/** The key of one typed item component, such as a custom name or lore. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    /** The component id, for example {@code minecraft:custom_name}. */
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
