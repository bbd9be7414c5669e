// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/** Mouse input; the cursor position is in window pixels. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    private MouseButtonInfo heldButton;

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

    /**
     * This only sets the flag here; the game also hides and captures the cursor through GLFW.
     */
    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /**
     * The cursor moved (host hook); an open screen is told the new GUI position, and while a
     * button is held it is dragged by the GUI distance moved (if Fabric's allowMouseDrag lets it).
     */
    public void onMove(long window, double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        double oldX = getScaledXPos(minecraft.getWindow());
        double oldY = getScaledYPos(minecraft.getWindow());
        xpos = x;
        ypos = y;
        if (minecraft.screen != null) {
            double guiX = getScaledXPos(minecraft.getWindow());
            double guiY = getScaledYPos(minecraft.getWindow());
            minecraft.screen.mouseMoved(guiX, guiY);
            MouseButtonEvent drag = heldButton == null ? null : new MouseButtonEvent(guiX, guiY, heldButton);
            if (drag != null && ScreenMouseEvents.allowMouseDrag(minecraft.screen).invoker()
                    .allowMouseDrag(minecraft.screen, drag, guiX - oldX, guiY - oldY)) {
                minecraft.screen.mouseDragged(drag, guiX - oldX, guiY - oldY);
            }
        }
    }

    /**
     * A button went down or up (host hook); an open screen gets the click or the release (if
     * Fabric's allowMouseClick or allowMouseRelease lets it through).
     */
    public void onButton(long window, MouseButtonInfo button, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        heldButton = action == GLFW.GLFW_PRESS ? button : null;
        Screen screen = minecraft.screen;
        if (screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(minecraft.getWindow()),
                    getScaledYPos(minecraft.getWindow()), button);
            if (action != GLFW.GLFW_PRESS) {
                if (ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, event)) screen.mouseReleased(event);
            } else if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) screen.mouseClicked(event, false);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button.button());
        KeyMapping.set(key, action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS) KeyMapping.click(key);
    }

    /** The wheel turned (host hook); an open screen scrolls if Fabric's allowMouseScroll lets it. */
    public void onScroll(long window, double scrollX, double scrollY) {
        // With no screen open this does nothing here; the game moves the hotbar selection instead.
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.screen;
        if (screen != null && ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen,
                getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()), scrollX, scrollY)) {
            screen.mouseScrolled(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()), scrollX, scrollY);
        }
    }
}
