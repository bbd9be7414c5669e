// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Shows a message in chat, or above the hotbar when {@code overlay}. */
    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft minecraft = Minecraft.getInstance();
        if (overlay) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    /** Shows a system message in chat. */
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
