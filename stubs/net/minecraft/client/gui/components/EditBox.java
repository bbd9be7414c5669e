// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.mixin.EditBoxAccessor;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field. Typing inserts at the cursor (replacing a selection), the value never
 * exceeds the maximum length (32 by default) and null is never taken; the responder hears every
 * change.
 */
public class EditBox extends AbstractWidget implements EditBoxAccessor {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    @Override
    public int skylume$getMaxLength() {
        return maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        if (text == null) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Replaces the selection (or inserts at the cursor) with as much of the text as fits. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        // The text goes in as given, while Minecraft's field first strips characters not allowed
        // in chat, such as § and control characters, and checks its filter.
        String inserted = text.length() > room ? text.substring(0, room) : text;
        String changed = value.substring(0, start) + inserted + value.substring(end);
        value = changed;
        setCursorPosition(start + inserted.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    /** Deletes the selection, or count characters from the cursor (negative: to the left). */
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) return;
        String changed = value.substring(0, start) + value.substring(end);
        value = changed;
        setCursorPosition(start);
        setHighlightPos(start);
        onValueChange(value);
    }

    private void onValueChange(String newValue) {
        if (responder != null) responder.accept(newValue);
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int position) {
        cursorPos = Math.max(0, Math.min(value.length(), position));
    }

    public void setHighlightPos(int position) {
        highlightPos = Math.max(0, Math.min(value.length(), position));
    }

    public void moveCursorToStart(boolean select) {
        moveCursorTo(0, select);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    private void moveCursorTo(int position, boolean select) {
        setCursorPosition(position);
        if (!select) setHighlightPos(cursorPos);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange(value);
        }
        setCursorPosition(cursorPos);
        setHighlightPos(highlightPos);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Grey text shown while the field is empty and not focused. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) super.setFocused(focused);
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        boolean select = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        // Only these keys and Ctrl+A are handled, while Minecraft's field also copies, cuts and
        // pastes with Ctrl+C, X and V, and moves and deletes by whole words while Ctrl is held.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1, select);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1, select);
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(select);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(select);
            case GLFW.GLFW_KEY_A -> {
                if ((event.modifiers() & GLFW.GLFW_MOD_CONTROL) == 0) return false;
                moveCursorToEnd(false);
                setHighlightPos(0);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Inserts a typed character; § and control characters are refused. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        int codePoint = event.codepoint();
        if (codePoint == '\u00a7' || codePoint < 32 || codePoint == 127) return false;
        insertText(event.codepointAsString());
        return true;
    }

    /** Puts the cursor at the clicked character. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int textX = bordered ? getX() + 4 : getX();
        // Measures from the first character and ignores Shift, as this stub keeps no scroll
        // offset, while Minecraft's field counts from the scrolled-to position and extends the
        // selection when Shift is held.
        String visible = font.plainSubstrByWidth(value, Math.max(0, (int) event.x() - textX));
        moveCursorTo(visible.length(), false);
    }

    /** Clicking a text field makes no sound. */
    @Override
    public void playDownSound(SoundManager soundManager) {
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getRight() + 1, getBottom() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF000000);
        }
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        int innerWidth = bordered ? getWidth() - 8 : getWidth();
        // Draws only the leading text that fits, with no cursor or selection highlight, unlike
        // Minecraft's field, which scrolls to keep the cursor in view and draws both.
        if (!value.isEmpty()) {
            graphics.text(font, font.plainSubstrByWidth(value, innerWidth), textX, textY,
                    textColor, true);
        } else if (hint != null && !isFocused()) {
            graphics.text(font, hint, textX, textY, 0xFF707070, false);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
