// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui;

import host.HostLog;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;

/**
 * The in-game HUD: chat, tab list, action bar and titles. The action bar is reported as
 * {@code [actionbar] <text>}; a title as {@code [title] <title>}, followed by {@code  — <subtitle>}
 * when a subtitle was set before it.
 */
public class Gui {
    private final ChatComponent chat;
    private final PlayerTabOverlay tabList = new PlayerTabOverlay();
    private Component subtitle;

    public Gui(Minecraft minecraft) {
        chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public PlayerTabOverlay getTabList() {
        return tabList;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        // animateColor is ignored here; the game uses it to cycle the action bar colour.
        HostLog.emit("actionbar", plain(message));
    }

    public void setTitle(Component title) {
        HostLog.emit("title", plain(title) + (subtitle == null ? "" : " — " + plain(subtitle)));
        subtitle = null;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    /** Restores the default fade-in, stay and fade-out times. */
    public void resetTitleTimes() {
    }

    private static String plain(Component text) {
        return ChatFormatting.stripFormatting(text.getString());
    }
}
