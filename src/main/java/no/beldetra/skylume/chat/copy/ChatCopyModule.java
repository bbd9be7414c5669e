/*
 * Tracks the text of the latest chat message and copies either that text or the chat line under
 * the mouse to the system clipboard. `observe` must be fed messages for `copyLatest` to have
 * anything to copy. Both copy paths record what they copied in shared static state, which
 * `lastCopiedPreview` shortens for display. The hover path turns mouse coordinates into a chat row
 * by reading internal chat values through `ChatComponentAccessor`.
 */
package no.beldetra.skylume.chat.copy;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import no.beldetra.skylume.mixin.ChatComponentAccessor;

public final class ChatCopyModule {
    /**
     * Starts empty, so `copyLatest` returns false until `observe` has stored non-blank text.
     */
    private static String latest = "";
    private static String lastCopied = "";

    private ChatCopyModule() {
    }

    public static void observe(Component message) {
        // A null message leaves the previous text in place.
        if (message != null) {
            latest = ChatCopyText.normalize(message.getString());
        }
    }

    public static boolean copyLatest(Minecraft client) {
        if (client == null || latest.isBlank()) {
            return false;
        }

        client.keyboardHandler.setClipboard(latest);
        lastCopied = latest;
        return true;
    }

    /**
     * Reads the scaled cursor position from the client window and passes it to the
     * coordinate-based overload.
     */
    public static boolean copyHovered(Minecraft client) {
        if (client == null) {
            return false;
        }

        double mouseX = client.mouseHandler.getScaledXPos(client.getWindow());
        double mouseY = client.mouseHandler.getScaledYPos(client.getWindow());
        return copyHovered(client, mouseX, mouseY);
    }

    public static boolean copyHovered(Minecraft client, double mouseX, double mouseY) {
        // Hover copying only works while a screen is open and the chat is focused.
        if (client == null || client.screen == null) {
            return false;
        }

        ChatComponent chat = client.gui.getChat();
        ChatComponentAccessor access = (ChatComponentAccessor) chat;
        double scale = access.skylume$invokeGetScale();
        // Converts the cursor into chat space: horizontally in unscaled pixels, and vertically in
        // line rows counted up from a baseline 40 scaled pixels above the bottom. For example,
        // with scale 1.0, line height 9, GUI height 240 and mouseY 173, chatY is (240 - 173 - 40)
        // / 9 = 3.0, which is the fourth row from the bottom.
        double chatX = mouseX / scale - 4.0D;
        double chatY = (client.getWindow().getGuiScaledHeight() - mouseY - 40.0D)
                / (scale * access.skylume$invokeGetLineHeight());

        if (!chat.isChatFocused() || chatX < -4.0D || chatX > Mth.floor(access.skylume$invokeGetWidth() / scale)) {
            return false;
        }

        List<GuiMessage.Line> visible = access.skylume$getTrimmedMessages();
        int linesOnScreen = Math.min(chat.getLinesPerPage(), visible.size());
        // Rejects the cursor below the bottom row or above the last row actually drawn, which is
        // the page size or fewer when there are not enough lines.
        if (chatY < 0.0D || chatY >= linesOnScreen) {
            return false;
        }

        // Adds the scroll offset, so with chatY 3.0 and the scroll position at 5 the line at index
        // 8 is chosen.
        int visibleIndex = Mth.floor(chatY + access.skylume$getChatScrollbarPos());
        if (visibleIndex < 0 || visibleIndex >= visible.size()) {
            return false;
        }

        // Copies the whole parent message, not just the wrapped line under the cursor.
        GuiMessage message = visible.get(visibleIndex).parent();
        String hovered = ChatCopyText.normalize(message.content().getString());
        if (hovered.isBlank()) {
            return false;
        }

        client.keyboardHandler.setClipboard(hovered);
        lastCopied = hovered;
        return true;
    }

    public static String latest() {
        return latest;
    }

    /**
     * Limits the preview to 72 characters: a 100-character value becomes its first 69 characters
     * plus "...", giving 72.
     */
    public static String lastCopiedPreview() {
        String normalized = lastCopied == null ? "" : lastCopied.strip();

        if (normalized.length() <= 72) {
            return normalized;
        }

        return normalized.substring(0, 69) + "...";
    }
}
