/*
 * Drives the chat-screen handlers through a subclass that builds the input box and calls each
 * handler by name via reflection at init, mouse click and removal. Before each test the chat holds
 * two received lines and search is on; after each test the screen closes and the regex and case
 * switches are reset. The tests cover opening search by command and key, filtering by plain, regex
 * and case-sensitive terms until the screen closes, and copying a line with the middle button.
 */
package no.beldetra.skylume.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import host.HostLog;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import no.beldetra.skylume.SkyLumeSettings;

/**
 * The chat screen additions. The stand-in host does not weave mixins, so the handlers run, as the
 * weave would place them, on a screen made from the mixin class with the input field it shadows.
 */
class ChatScreenMixinTest {
    /**
     * The client and its chat component are shared by every test; settings is fetched again after
     * each rejoin.
     */
    private final Minecraft client = Minecraft.getInstance();
    private final ChatComponent chat = client.gui.getChat();
    private SkyLumeSettings settings;

    @BeforeEach
    void fillChat() {
        // The screen is closed and the chat cleared before the two lines arrive, so visibleLines
        // sees exactly these messages, one of them with a colour code.
        client.setScreen(null);
        Launcher.play("leave", "join");
        settings = SkyLumeSettings.get();
        settings.chatSearchEnabled = true;
        chat.clearMessages(false);
        Launcher.play("recv §6Alex: hello there", "recv Steve: bye");
    }

    @AfterEach
    void close() {
        client.setScreen(null);
        // Both switches are reset here because the filtering test turns them on through the
        // settings panel.
        settings.chatSearchRegex = settings.chatSearchCaseSensitive = false;
    }

    /**
     * Reads the wrapped lines through the accessor and maps each back to its parent message text;
     * distinct folds a message that spans several lines into one entry.
     */
    private List<String> visibleLines() {
        return ((ChatComponentAccessor) chat).skylume$getTrimmedMessages().stream()
                .map(line -> line.parent().content().getString()).distinct().toList();
    }

    private static MouseButtonEvent click(double x, double y, int button) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
    }

    @Test
    void chatSearchCommandAndKeyOpenChatWithTheSearchFieldFocusedOnce() {
        // The command and the key must each open a ChatScreen, and the screen set right after then
        // focuses a visible search box instead of the chat input.
        for (String line : List.of("/sl chat-search", "key open_chat_search")) {
            client.setScreen(null);
            Launcher.play(line);
            assertInstanceOf(ChatScreen.class, client.screen);
            // The chat screen the line opened, as the weave makes it.
            WovenChatScreen searching = new WovenChatScreen();
            client.setScreen(searching);
            assertNotSame(searching.input, searching.getFocused());
            assertTrue(((EditBox) searching.getFocused()).visible);
        }
        // A further screen with no request focuses the ordinary input, so the search request was
        // used only once.
        WovenChatScreen plain = new WovenChatScreen();
        client.setScreen(plain);
        assertSame(plain.input, plain.getFocused());
        // With search off, the same command instead gives a hud notice, read after a tick.
        settings.chatSearchEnabled = false;
        client.setScreen(null);
        List<String> off = Launcher.play("/sl chat-search", "tick", "hud");
        assertTrue(off.contains("[hud] SkyLume → Chat search is turned off in the SkyLume settings"), off.toString());
    }

    @Test
    void typedTermLeavesOnlyMatchingLinesUntilChatCloses() {
        WovenChatScreen screen = new WovenChatScreen();
        client.setScreen(screen);

        // A left click 30 above the bottom edge lands on the search box and focuses it.
        screen.mouseClicked(click(5, screen.height - 30, 0), false);
        EditBox search = (EditBox) screen.getFocused();
        "HELLO".chars().forEach(character -> screen.charTyped(new CharacterEvent(character, 0)));
        // HELLO typed in capitals matched hello there, so plain search ignores case, and the
        // colour code is not part of the compared text.
        assertEquals(List.of("Alex: hello there"), visibleLines());

        // Right-click opens the search settings; the regex mode must match the whole line.
        screen.mouseClicked(click(5, screen.height - 30, 1), false);
        // After the right click opened the settings, a left click 25 higher turns regex on, and
        // HELLO now matches nothing because a regex must cover the whole line.
        screen.mouseClicked(click(20, screen.height - 55, 0), false);
        assertTrue(settings.chatSearchRegex);
        assertEquals(List.of(), visibleLines());
        // setValue filters without typing; steve.* matches Steve: bye because case is still
        // ignored.
        search.setValue("steve.*");
        assertEquals(List.of("Steve: bye"), visibleLines());
        // The case button sits above the regex button.
        screen.mouseClicked(click(20, screen.height - 77, 0), false);
        // With case sensitivity on, lowercase steve no longer matches Steve, so no line remains.
        assertEquals(List.of(), visibleLines());

        // Closing the screen runs removed, whose handler clears the filter and brings both
        // messages back.
        client.setScreen(null);
        assertEquals(2, visibleLines().size());
    }

    @Test
    void middleClickOnALineCopiesItsPlainText() {
        // The chat is opened the normal way, while the woven screen, sized to the window, takes
        // the click. Draining the log first drops earlier entries, so only the clipboard line is
        // compared.
        settings.chatCopyEnabled = true;
        settings.chatCopyMouseButton = "MIDDLE";
        client.openChatScreen(ChatComponent.ChatMethod.MESSAGE);
        WovenChatScreen screen = new WovenChatScreen();
        screen.init(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        HostLog.drain();

        // The second line from the bottom is the older message.
        assertTrue(screen.mouseClicked(click(10, screen.height - 40 - 13, 2), false));

        // The click at height - 40 - 13 sits one line height above the newest row and returned
        // true because the handler cancelled. The copied text lacks the colour code the line
        // arrived with.
        assertEquals(List.of("[clipboard] Alex: hello there"), HostLog.drain());
    }

    /** A chat screen as the weave makes it: the vanilla input plus the mixin's handlers. */
    private static final class WovenChatScreen extends ChatScreenMixin {
        WovenChatScreen() {
            super(Component.literal("Chat"));
        }

        @Override
        protected void init() {
            // Fills the field the mixin shadows and focuses it before the init handler runs, so
            // the handler can move focus to the search box when a search was requested.
            input = new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat"));
            addWidget(input);
            setFocused(input);
            run("skylume$addSearchWidgets", new CallbackInfo("init", false));
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // The handler gets a cancellable result: if it cancelled, its return value is used,
            // otherwise the normal click handling runs.
            CallbackInfoReturnable<Boolean> result = new CallbackInfoReturnable<>("mouseClicked", true);
            run("skylume$copyHoveredMessageWithMouse", event, doubleClick, result);
            return result.isCancelled() ? result.getReturnValue() : super.mouseClicked(event, doubleClick);
        }

        @Override
        public void removed() {
            // Only the clear-filter handler runs here, not the superclass removal.
            run("skylume$clearSearchFilter", new CallbackInfo("removed", false));
        }

        /**
         * Invokes the first declared mixin method whose name equals the handler, so a handler name
         * must be unique there. A missing handler, or an exception thrown inside one, becomes an
         * IllegalStateException, with the handler's own exception as the cause.
         */
        private void run(String handler, Object... arguments) {
            try {
                for (Method method : ChatScreenMixin.class.getDeclaredMethods()) {
                    if (method.getName().equals(handler)) {
                        method.setAccessible(true);
                        method.invoke(this, arguments);
                        return;
                    }
                }
                throw new NoSuchMethodException(handler);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException(exception.getCause());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
