/*
 * Shows the chat history held by ChatSearchModule as a scrollable list filtered by the text typed
 * into the search field. Results are fetched again through entries() on every frame, click, scroll
 * and key press, so messages that arrive while the screen is open appear without a refresh. The
 * scroll field is the single row offset shared by the wheel, the arrow keys and the scrollbar, and
 * each path clamps it to the result count. Clicking a row copies that message, the buttons copy
 * the latest message or empty the index, and closing returns to the parent screen.
 */
package no.beldetra.skylume.chat.search;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import no.beldetra.skylume.SkyLumeScrollbar;
import no.beldetra.skylume.TooltipScrollOwnerScreen;
import no.beldetra.skylume.chat.copy.ChatCopyModule;

/**
 * Dedicated bounded chat-history search/browse screen.
 */
public final class ChatSearchScreen extends Screen
        implements TooltipScrollOwnerScreen {
    /**
     * Formats each entry's receipt time as hours, minutes and seconds in the system time zone.
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault());

    private final Screen parent;
    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();
    private EditBox search;
    private String query = "";
    private int scroll;
    private String status = "";

    public ChatSearchScreen(Screen parent) {
        super(Component.translatable("skylume.chat.search.title"));
        this.parent = parent;
    }

    @Override protected void init() {
        int left = left(); int right = right();
        search = addRenderableWidget(new EditBox(font, left + 12, 43,
                Math.max(80, right - left - 222), 20,
                Component.translatable("skylume.chat.search.hint")));
        search.setHint(Component.translatable("skylume.chat.search.hint"));
        search.setMaxLength(128); search.setValue(query);
        // Each edit replaces the query and jumps back to the top, since the old offset may be past
        // the end of the new results.
        search.setResponder(value -> { query = value; scroll = 0; });
        addRenderableWidget(Button.builder(
                Component.translatable("skylume.chat.search.copy_latest"),
                button -> {
                    // The status line changes only when the copy module reports success, so a
                    // failed copy leaves the previous status.
                    if (ChatCopyModule.copyLatest(minecraft)) status = Component.translatable("skylume.chat.search.copied").getString();
                }).bounds(right - 204, 43, 96, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("skylume.chat.search.clear"),
                button -> {
                    // Resets the offset because the index is now empty.
                    ChatSearchModule.clear(); scroll = 0;
                    status = Component.translatable("skylume.chat.search.cleared").getString();
                }).bounds(right - 104, 43, 92, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds((width - 140) / 2, height - 29, 140, 20).build());
        setInitialFocus(search);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int left = left(); int right = right(); int bottom = height - 36;
        graphics.fill(left, 12, right, height - 6, -401268173);
        graphics.fill(left + 2, 14, right - 2, 37, -14396802);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        configureScrollbar(); scrollbar.extractRenderState(graphics);
        graphics.centeredText(font, Component.translatable("skylume.chat.search.title"), width / 2, 21, -10645);

        List<ChatSearchEntry> entries = entries();
        // Clamps the offset every frame because the results can shrink as the index is trimmed or
        // cleared; 30 results with 12 visible rows allow offsets 0 to 18.
        int rows = visibleRows(); scroll = Math.max(0, Math.min(Math.max(0, entries.size() - rows), scroll));
        graphics.text(font, Component.translatable("skylume.chat.search.results", entries.size(),
                ChatSearchModule.size()), left + 14, 69, -5588792, false);
        // Clips the rows to the list area so a partly visible last row does not draw over the
        // footer.
        graphics.enableScissor(left + 8, 84, right - 8, bottom);
        if (entries.isEmpty()) {
            graphics.text(font, Component.translatable("skylume.chat.search.empty"), left + 16, 94, -7891546, false);
        }
        int y = 87;
        // Rows are 24 pixels apart, starting at y 87 and running from the current offset.
        for (int index = scroll; index < Math.min(entries.size(), scroll + rows); index++) {
            ChatSearchEntry entry = entries.get(index);
            boolean hover = mouseX >= left + 12 && mouseX < right - 12 && mouseY >= y && mouseY < y + 23;
            graphics.fill(left + 12, y, right - 12, y + 21, hover ? -1053403016 : -1255984830);
            graphics.text(font, Component.literal(TIME.format(Instant.ofEpochMilli(entry.receivedAt()))),
                    left + 18, y + 6, -8468225, false);
            // Text starts 72 pixels in, after the time column, and is trimmed with fit to the
            // panel width minus 100 pixels.
            graphics.text(font, Component.literal(fit(entry.text(), right - left - 100)),
                    left + 72, y + 6, -986120, false);
            y += 24;
        }
        graphics.disableScissor();
        if (!status.isEmpty()) {
            graphics.centeredText(font, Component.literal(status), width / 2, height - 42, -8460348);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean consumed) {
        configureScrollbar();
        // The scrollbar and the widgets get the click first, so the row test below only sees
        // clicks that missed them.
        if (scrollbar.mouseClicked(click)) return true;
        if (super.mouseClicked(click, consumed)) return true;
        int left = left(); int right = right();
        if (click.x() < left + 12 || click.x() >= right - 12
                || click.y() < 87 || click.y() >= height - 36) return false;
        // Maps the click to a row by the 24-pixel spacing; a click at y 140 with offset 5 gives 5
        // + (140 - 87) / 24 = 7.
        int index = scroll + (int) ((click.y() - 87) / 24.0D);
        List<ChatSearchEntry> entries = entries();
        // Rejects clicks below the last visible row or past the end of the results.
        if (index < 0 || index >= entries.size() || index >= scroll + visibleRows()) return false;
        copy(entries.get(index).text()); return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double x, double y) {
        configureScrollbar();
        return scrollbar.mouseDragged(click) || super.mouseDragged(click, x, y);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        return scrollbar.mouseReleased(click) || super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The wheel scrolls one row per notch, and only over the list area; scrolling up moves
        // toward newer entries.
        if (mouseY >= 84 && mouseY < height - 36 && deltaY != 0.0D) {
            scroll += deltaY > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(Math.max(0, entries().size() - visibleRows()), scroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // Arrow and page keys scroll only while the search field lacks focus, leaving those keys
        // to the field; page keys move six rows.
        if (!(getFocused() instanceof EditBox)) {
            if (key.key() == GLFW.GLFW_KEY_UP || key.key() == GLFW.GLFW_KEY_PAGE_UP) {
                scroll = Math.max(0, scroll - (key.key() == GLFW.GLFW_KEY_PAGE_UP ? 6 : 1)); return true;
            }
            if (key.key() == GLFW.GLFW_KEY_DOWN || key.key() == GLFW.GLFW_KEY_PAGE_DOWN) {
                scroll = Math.min(Math.max(0, entries().size() - visibleRows()),
                        scroll + (key.key() == GLFW.GLFW_KEY_PAGE_DOWN ? 6 : 1)); return true;
            }
        }
        return super.keyPressed(key);
    }

    /**
     * Closing returns to the screen this one was opened from.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }

    private void copy(String text) {
        minecraft.keyboardHandler.setClipboard(text);
        status = Component.translatable("skylume.chat.search.copied").getString();
    }

    private List<ChatSearchEntry> entries() { return ChatSearchModule.search(query); }
    /**
     * Counts the rows that fit between header and footer; a height of 366 gives (366 - 126) / 24 =
     * 10 rows, never fewer than one.
     */
    private int visibleRows() { return Math.max(1, (height - 126) / 24); }

    private void configureScrollbar() {
        // The callback writes a dragged scrollbar value back into the offset, rounded to a whole
        // row.
        int maximum = Math.max(0, entries().size() - visibleRows());
        scrollbar.configure(right() - 10, 84, 5, Math.max(1, height - 120), scroll, maximum,
                visibleRows(), Math.max(visibleRows(), entries().size()), value -> scroll = (int) Math.round(value));
    }

    /**
     * Centres a panel at most 820 pixels wide with at least 6 pixels of margin; a width of 1000
     * gives a left edge of 90, and a width of 400 gives 6.
     */
    private int left() { return Math.max(6, (width - Math.min(820, width - 12)) / 2); }
    private int right() { return width - left(); }
    private String fit(String value, int pixels) {
        if (font.width(value) <= pixels) return value;
        // Cuts the text so that it fits with the ellipsis, and keeps a budget of at least one
        // pixel when the ellipsis alone is wider.
        return font.plainSubstrByWidth(value, Math.max(1, pixels - font.width("..."))) + "...";
    }
}
