// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers.dropdown;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.string.StringControllerElement;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The enum dropdown's field. A click opens the list of matchingValues below the field; typing
 * filters it, Up/Down move the highlight, Enter/Tab or a click on a row selects. Unfocusing
 * closes the list without selecting.
 */
public class EnumDropdownControllerElement<E extends Enum<E>> extends StringControllerElement {
    private static final int ROW_HEIGHT = 12;
    private final EnumDropdownController<E> dropdownController;
    protected List<String> matchingValues;
    private @Nullable DropdownWidget dropdownWidget;

    public EnumDropdownControllerElement(EnumDropdownController<E> control, YACLScreen screen, Dimension<Integer> dimension) {
        super(control, screen, dimension);
        this.dropdownController = control;
        this.matchingValues = control.getValidEnumConstants(inputField).toList();
    }

    public boolean isDropdownVisible() {
        return dropdownWidget != null;
    }

    /** The open list's state, or null while it is closed. */
    public @Nullable DropdownWidget dropdownWidget() {
        return dropdownWidget;
    }

    private int rowAt(double mouseX, double mouseY) {
        Dimension<Integer> dimension = getDimension();
        int top = dimension.y() + dimension.height();
        if (dropdownWidget == null || mouseX < dimension.x() || mouseX >= dimension.x() + dimension.width() || mouseY < top) return -1;
        int row = (int) ((mouseY - top) / ROW_HEIGHT);
        return row < matchingValues.size() ? row : -1;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return super.isMouseOver(mouseX, mouseY) || rowAt(mouseX, mouseY) >= 0;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int row = rowAt(event.x(), event.y());
        if (row >= 0) {
            select(row);
            return true;
        }
        if (!super.mouseClicked(event, doubleClick)) return false;
        if (dropdownWidget == null) dropdownWidget = new DropdownWidget();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (dropdownWidget != null && !matchingValues.isEmpty()) {
            switch (event.key()) {
                case GLFW.GLFW_KEY_DOWN -> dropdownWidget.selectedIndex = (dropdownWidget.selectedIndex + 1) % matchingValues.size();
                case GLFW.GLFW_KEY_UP -> dropdownWidget.selectedIndex = Math.floorMod(dropdownWidget.selectedIndex - 1, matchingValues.size());
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_TAB ->
                        select(Math.min(dropdownWidget.selectedIndex, matchingValues.size() - 1));
                default -> {
                    return super.keyPressed(event);
                }
            }
            return true;
        }
        return super.keyPressed(event);
    }

    private void select(int index) {
        if (dropdownWidget != null) dropdownWidget.selectedIndex = index;
        dropdownController.setFromString(matchingValues.get(index));
        unfocus();
    }

    /** Typing only filters the list; the value changes when an entry is selected. */
    @Override
    protected void onInputChanged() {
        matchingValues = dropdownController.getValidEnumConstants(inputField).toList();
        if (dropdownWidget == null) dropdownWidget = new DropdownWidget();
        dropdownWidget.selectedIndex = 0;
    }

    @Override
    public void unfocus() {
        dropdownWidget = null;
        super.unfocus();
        matchingValues = dropdownController.getValidEnumConstants(inputField).toList();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (dropdownWidget == null) return;
        Dimension<Integer> dimension = getDimension();
        for (int i = 0; i < matchingValues.size(); i++) {
            int top = dimension.y() + dimension.height() + i * ROW_HEIGHT;
            graphics.fill(dimension.x(), top, dimension.x() + dimension.width(), top + ROW_HEIGHT,
                    i == dropdownWidget.selectedIndex ? 0xE0404040 : 0xE0000000);
            graphics.text(textRenderer(), Component.literal(matchingValues.get(i)), dimension.x() + 4, top + 2, 0xFFFFFFFF, false);
        }
    }

    /** State of the open list: the highlighted row. */
    public static final class DropdownWidget {
        private int selectedIndex;

        public int selectedIndex() {
            return selectedIndex;
        }
    }
}
