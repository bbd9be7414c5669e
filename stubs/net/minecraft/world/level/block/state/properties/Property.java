// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.block.state.properties;

/** A named block state property. */
public class Property<T> {
    private final String name;

    public Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
