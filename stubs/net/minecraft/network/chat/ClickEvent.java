// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.chat;

/** What clicking a piece of chat text does. */
public interface ClickEvent {
    /** Sends the command (with its leading slash) when clicked. */
    record RunCommand(String command) implements ClickEvent {
    }

    /** Puts the command into the chat box when clicked. */
    record SuggestCommand(String command) implements ClickEvent {
    }
}
