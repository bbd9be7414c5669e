// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

/** One option value. */
public class OptionInstance<T> {
    /**
     * This value is fixed here, unlike the game's options.
     */
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
