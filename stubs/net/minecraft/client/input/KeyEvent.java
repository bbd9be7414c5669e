// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.input;

/** A key press: GLFW key code, scancode and GLFW modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
