// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/** Mouse input; the cursor position is in window pixels. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The cursor x in GUI coordinates. */
    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** The cursor moved (host hook); an open screen is told the new GUI position. */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) {
            minecraft.screen.mouseMoved(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()));
        }
    }

    /** A button went down or up (host hook); an open screen gets the click or release. */
    public void onButton(long window, MouseButtonInfo button, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(minecraft.getWindow()),
                    getScaledYPos(minecraft.getWindow()), button);
            if (action == GLFW.GLFW_PRESS) minecraft.screen.mouseClicked(event, false);
            else minecraft.screen.mouseReleased(event);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button.button());
        KeyMapping.set(key, action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(key);
    }

    /** The wheel turned (host hook); an open screen scrolls. */
    public void onScroll(long window, double scrollX, double scrollY) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()), scrollX, scrollY);
        }
    }
}
