// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import host.HostLog;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Asks before opening a web link; an opened link is reported as {@code [link] <url>}. */
public class ConfirmLinkScreen extends ConfirmScreen {
    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(callback, Component.translatable("chat.link.confirm"), Component.literal(url));
    }

    /** Shows the question over the given screen and returns to it afterwards. */
    public static void confirmLinkNow(Screen lastScreen, String url) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new ConfirmLinkScreen(accepted -> {
            // Logs the link instead of opening it in a browser.
            if (accepted) HostLog.emit("link", url);
            minecraft.setScreen(lastScreen);
        }, url, true));
    }
}
