// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world;

/** The outcome of an interaction callback; PASS lets normal handling go on. */
public interface InteractionResult {
    InteractionResult PASS = new InteractionResult() {
        @Override
        public String toString() {
            return "PASS";
        }
    };
}
