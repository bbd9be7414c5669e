// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.chat;

/** What hovering a piece of chat text shows. */
public interface HoverEvent {
    /** Shows the text as a tooltip. */
    record ShowText(Component value) implements HoverEvent {
    }
}
