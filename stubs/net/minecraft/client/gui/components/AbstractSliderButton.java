// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A slider over 0..1: clicking or dragging sets the value from the mouse position, the arrow
 * keys step it; a changed value calls {@link #applyValue()}, then {@link #updateMessage()}.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_WIDTH = 8;
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double deltaX, double deltaY) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) return false;
        if (event.key() != GLFW.GLFW_KEY_LEFT && event.key() != GLFW.GLFW_KEY_RIGHT) return false;
        double step = 1.0 / Math.max(1, width - HANDLE_WIDTH);
        setValue(value + (event.key() == GLFW.GLFW_KEY_LEFT ? -step : step));
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + HANDLE_WIDTH / 2.0)) / (width - HANDLE_WIDTH));
    }

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws a flat track and handle in fixed colours, where Minecraft's slider draws its
        // sprites.
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF303030);
        int handleX = getX() + (int) (value * (width - HANDLE_WIDTH));
        graphics.fill(handleX, getY(), handleX + HANDLE_WIDTH, getBottom(), isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
