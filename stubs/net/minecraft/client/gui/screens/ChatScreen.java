// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;

/**
 * The chat screen: a 256 character input line at the bottom, prefilled with the initial text.
 * Enter sends the line (a leading slash makes it a command) and closes the screen. Clicking chat
 * text runs its click action.
 */
public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    /**
     * isDraft is ignored here.
     */
    public ChatScreen(String initial, boolean isDraft) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        input.setCanLoseFocus(false);
        addWidget(input);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_KP_ENTER) return false;
        handleChatInput(input.getValue(), true);
        if (minecraft.screen == this) minecraft.setScreen(null);
        return true;
    }

    /** A left click on chat text runs its click action: a command is sent, a suggestion fills the input. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Style style = event.button() == 0 ? minecraft.gui.getChat().getClickedComponentStyleAt(event.x(), event.y()) : null;
        if (style != null && style.getClickEvent() instanceof ClickEvent.RunCommand(String command)) {
            handleChatInput(command.startsWith("/") ? command : "/" + command, false);
            return true;
        }
        if (style != null && style.getClickEvent() instanceof ClickEvent.SuggestCommand(String command)) {
            input.setValue(command);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Sends the trimmed text as a command or chat message; empty text sends nothing. */
    public void handleChatInput(String message, boolean addToRecentChat) {
        // Only trims the ends, unlike Minecraft, which also collapses inner whitespace;
        // addToRecentChat is ignored, so nothing enters history.
        String text = message.strip();
        if (text.isEmpty()) return;
        if (minecraft.getConnection() == null) return;
        if (text.startsWith("/")) minecraft.getConnection().sendCommand(text.substring(1));
        else minecraft.getConnection().sendChat(text);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.extractRenderState(graphics, mouseX, mouseY, partialTick);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void removed() {
        minecraft.gui.getChat().resetChatScroll();
    }
}
