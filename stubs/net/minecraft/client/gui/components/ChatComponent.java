// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import host.HostLog;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import no.beldetra.skylume.mixin.ChatComponentAccessor;

/**
 * The chat history. Messages are kept newest first (at most 100) and, when the visible filter
 * lets them through, wrapped into lines of at most 320 pixels, also newest first. Every added
 * message is reported as {@code [chat] <text>}.
 */
public class ChatComponent implements ChatComponentAccessor {
    private static final int MAX_MESSAGES = 100;
    private final Minecraft minecraft;
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;
    private Predicate<GuiMessage> visibleMessageFilter = message -> true;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A message from the server. */
    public void addMessage(Component message) {
        addMessage(message, GuiMessageSource.SYSTEM_SERVER);
    }

    /** A message the client shows itself. */
    public void addClientSystemMessage(Component message) {
        addMessage(message, GuiMessageSource.SYSTEM_CLIENT);
    }

    public void addMessage(Component message, GuiMessageSource source) {
        HostLog.emit("chat", ChatFormatting.stripFormatting(message.getString()));
        GuiMessage entry = new GuiMessage(message, source);
        allMessages.addFirst(entry);
        while (allMessages.size() > MAX_MESSAGES) allMessages.removeLast();
        if (visibleMessageFilter.test(entry)) {
            int lines = addLines(entry);
            if (isChatFocused() && chatScrollbarPos > 0) scrollChat(lines);
        }
    }

    /** Wraps the message onto the front of the visible lines; returns the line count. */
    private int addLines(GuiMessage entry) {
        List<FormattedCharSequence> lines = minecraft.font.split(entry.content(), (int) Math.floor(getWidth() / getScale()));
        for (FormattedCharSequence line : lines) trimmedMessages.addFirst(new GuiMessage.Line(line, entry));
        return lines.size();
    }

    /** Shows only the messages the filter accepts; the scroll position is kept within range. */
    public void setVisibleMessageFilter(Predicate<GuiMessage> filter) {
        visibleMessageFilter = filter;
        trimmedMessages.clear();
        for (GuiMessage message : allMessages.reversed()) {
            if (filter.test(message)) addLines(message);
        }
        scrollChat(0);
    }

    /**
     * This stub ignores the flag. In Minecraft, true also clears the history of sent messages.
     */
    public void clearMessages(boolean clearSentMessageHistory) {
        allMessages.clear();
        trimmedMessages.clear();
        resetChatScroll();
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    /** Scrolls up by that many lines (down when negative), staying within the history. */
    public void scrollChat(int lines) {
        chatScrollbarPos = Math.max(0, Math.min(chatScrollbarPos + lines, trimmedMessages.size() - getLinesPerPage()));
    }

    public int getLinesPerPage() {
        return getHeight() / getLineHeight();
    }

    /**
     * The style of the chat text under the mouse while chat is focused, or null. Lines sit 9
     * pixels apart upwards from 40 pixels above the bottom edge; text starts 4 pixels in.
     */
    public Style getClickedComponentStyleAt(double mouseX, double mouseY) {
        if (!isChatFocused()) return null;
        double chatX = mouseX / getScale() - 4.0;
        double chatY = (minecraft.getWindow().getGuiScaledHeight() - mouseY - 40.0) / (getScale() * getLineHeight());
        int index = (int) Math.floor(chatY + chatScrollbarPos);
        if (chatX < 0 || chatY < 0 || chatY >= getLinesPerPage() || index >= trimmedMessages.size()) return null;
        Style[] found = {null};
        int[] width = {0};
        trimmedMessages.get(index).content().accept((position, style, codePoint) -> {
            width[0] += minecraft.font.width(sink -> sink.accept(0, style, codePoint));
            if (width[0] <= chatX) return true;
            found[0] = style;
            return false;
        });
        return found[0];
    }

    /** Chat is focused while the chat screen is open. */
    public boolean isChatFocused() {
        return minecraft.screen instanceof ChatScreen;
    }

    /**
     * Scale, width and line height are fixed in this stub. Minecraft reads them from the chat
     * options.
     */
    private double getScale() {
        return 1.0;
    }

    private int getWidth() {
        return 320;
    }

    /** 180 pixels while focused, 90 otherwise. */
    private int getHeight() {
        return isChatFocused() ? 180 : 90;
    }

    private int getLineHeight() {
        return 9;
    }

    @Override
    public List<GuiMessage> skylume$getAllMessages() {
        return allMessages;
    }

    @Override
    public List<GuiMessage.Line> skylume$getTrimmedMessages() {
        return trimmedMessages;
    }

    @Override
    public int skylume$getChatScrollbarPos() {
        return chatScrollbarPos;
    }

    @Override
    public double skylume$invokeGetScale() {
        return getScale();
    }

    @Override
    public int skylume$invokeGetWidth() {
        return getWidth();
    }

    @Override
    public int skylume$invokeGetLineHeight() {
        return getLineHeight();
    }

    /** How the chat screen was opened. */
    public enum ChatMethod {
        MESSAGE
    }
}
