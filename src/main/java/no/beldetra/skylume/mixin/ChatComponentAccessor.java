/*
 * Mixin interface whose methods Mixin implements at runtime to read the chat component's private
 * message lists and scroll position and to call its private size methods.
 */
package no.beldetra.skylume.mixin;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes chat history, scroll position and chat dimensions.
 */
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {
    /**
     * Whole messages in history order; chat search counts its matches in this list.
     */
    @Accessor("allMessages")
    List<GuiMessage> skylume$getAllMessages();

    /**
     * Wrapped display lines, one per rendered row, unlike the whole messages above.
     */
    @Accessor("trimmedMessages")
    List<GuiMessage.Line> skylume$getTrimmedMessages();

    @Accessor("chatScrollbarPos")
    int skylume$getChatScrollbarPos();

    @Invoker("getScale")
    double skylume$invokeGetScale();

    @Invoker("getWidth")
    int skylume$invokeGetWidth();

    @Invoker("getLineHeight")
    int skylume$invokeGetLineHeight();
}
