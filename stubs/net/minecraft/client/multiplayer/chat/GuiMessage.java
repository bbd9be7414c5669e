// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** One chat message as chat holds it; messages are told apart by identity. */
public final class GuiMessage {
    private final Component content;
    private final GuiMessageSource source;

    public GuiMessage(Component content, GuiMessageSource source) {
        this.content = content;
        this.source = source;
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

    /** One wrapped line of a message on screen. */
    public record Line(FormattedCharSequence content, GuiMessage parent) {
    }
}
