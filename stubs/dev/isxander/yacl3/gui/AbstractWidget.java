// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.utils.Dimension;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Base of the library's widgets: a rectangle that draws itself and takes input; every handler
 * ignores the event unless a subclass uses it.
 */
public abstract class AbstractWidget implements GuiEventListener, NarratableEntry {
    private Dimension<Integer> dimension;
    private boolean focused;

    protected AbstractWidget(Dimension<Integer> dimension) {
        this.dimension = dimension;
    }

    public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    public Dimension<Integer> getDimension() {
        return dimension;
    }

    public void setDimension(Dimension<Integer> dimension) {
        this.dimension = dimension;
    }

    /** Whether the search query (lower case) matches what this widget shows. */
    public boolean matchesSearch(String query) {
        return false;
    }

    /** Drops keyboard focus and any in-progress editing. */
    public void unfocus() {
        focused = false;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return dimension.isPointInside(mouseX, mouseY);
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }
}
