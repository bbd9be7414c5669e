// Stand-in for YACL 3 (dev.isxander.yacl3): minimal library class written from SkyLume's callers.
package dev.isxander.yacl3.gui.controllers.string;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.ControllerWidget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A text field for a string controller. A click focuses it; while focused, typed text edits the
 * field and every valid edit is passed to the controller. Enter, Escape or unfocus ends editing
 * and shows the controller's value again.
 */
public class StringControllerElement extends ControllerWidget<IStringController<?>> {
    protected String inputField;
    protected int caretPos;
    /** Length of the selection starting at the caret; negative selects to the left. */
    protected int selectionLength;
    protected boolean inputFieldFocused;

    public StringControllerElement(IStringController<?> control, YACLScreen screen, Dimension<Integer> dimension) {
        super(control, screen, dimension);
        inputField = control.getString();
        caretPos = inputField.length();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isAvailable() || !isMouseOver(event.x(), event.y())) return false;
        if (!inputFieldFocused) inputField = control.getString();
        inputFieldFocused = true;
        setFocused(true);
        caretPos = inputField.length();
        selectionLength = 0;
        return true;
    }

    @Override
    public void unfocus() {
        super.unfocus();
        inputFieldFocused = false;
        inputField = control.getString();
        caretPos = inputField.length();
        selectionLength = 0;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!inputFieldFocused) return false;
        write(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!inputFieldFocused) return false;
        // Only Backspace, Delete, the arrow keys, Enter and Escape are handled here. YACL's
        // element also handles Home and End, Shift selection, and select-all, copy, cut and paste.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (selectionLength == 0 && caretPos > 0) {
                    caretPos--;
                    selectionLength = 1;
                }
                write("");
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (selectionLength == 0 && caretPos < inputField.length()) selectionLength = 1;
                write("");
            }
            case GLFW.GLFW_KEY_LEFT -> {
                caretPos = Math.max(0, caretPos - 1);
                selectionLength = 0;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                caretPos = Math.min(inputField.length(), caretPos + 1);
                selectionLength = 0;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_ESCAPE -> unfocus();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Replaces the selection with text when the result is valid input. */
    protected void write(String text) {
        int start = Math.max(0, Math.min(caretPos, caretPos + selectionLength));
        int end = Math.min(inputField.length(), Math.max(caretPos, caretPos + selectionLength));
        String next = inputField.substring(0, start) + text + inputField.substring(end);
        if (!control.isInputValid(next)) return;
        inputField = next;
        caretPos = start + text.length();
        selectionLength = 0;
        onInputChanged();
    }

    /** Called after every accepted edit; passes the text to the controller. */
    protected void onInputChanged() {
        // Every accepted edit reaches the controller at once. YACL's element does this only when
        // it is built for instant apply; otherwise it applies the text when the field loses focus.
        control.setFromString(inputField);
    }

    @Override
    protected Component getValueText() {
        return inputFieldFocused
                ? Component.literal(inputField.substring(0, caretPos) + "|" + inputField.substring(caretPos))
                : control.formatValue();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Dimension<Integer> dimension = getDimension();
        graphics.fill(dimension.x(), dimension.y(), dimension.x() + dimension.width(), dimension.y() + dimension.height(),
                inputFieldFocused ? 0x80000000 : 0x40000000);
        graphics.text(textRenderer(), getValueText(), dimension.x() + 4, dimension.y() + (dimension.height() - 8) / 2,
                isAvailable() ? 0xFFFFFFFF : 0xFFA0A0A0, false);
    }
}
