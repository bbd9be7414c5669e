// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.input;

/** A mouse button (0 left, 1 right, 2 middle) with the GLFW modifier bits held. */
public record MouseButtonInfo(int button, int modifiers) {
}
