// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** One chat message as chat holds it; messages are told apart by identity. */
public final class GuiMessage {
    private final int addedTime;
    private final Component content;
    private final GuiMessageSource source;

    public GuiMessage(int addedTime, Component content, GuiMessageSource source) {
        this.addedTime = addedTime;
        this.content = content;
        this.source = source;
    }

    public int addedTime() {
        return addedTime;
    }

    public Component content() {
        return content;
    }

    public GuiMessageSource source() {
        return source;
    }

    @Override
    public String toString() {
        return "GuiMessage[" + source + ", " + content.getString() + "]";
    }

    /** One wrapped line of a message on screen; endOfEntry marks the message's last line. */
    public record Line(int addedTime, FormattedCharSequence content, GuiMessage parent, boolean endOfEntry) {
    }
}
