/*
 * Draws and drives a popup list of chat symbols near the bottom right of the screen, with a search
 * field that filters ChatSymbols and a scrollable list of rows. While open, it takes focus from
 * the chat input and consumes the clicks, keys and characters routed to it. Picking a row inserts
 * the symbol into the chat input and closes the popup, which hands focus back through the supplied
 * callback.
 */
package no.beldetra.skylume.chat.symbols;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.mixin.EditBoxAccessor;

public final class ChatSymbolPicker {
    private final EditBox input;
    private final Runnable focusInput;
    private final int x, y, width, height, rows;
    private final EditBox search;
    /**
     * Current filter output and the index of the first visible row; both reset together whenever
     * the search text changes.
     */
    private List<ChatSymbols.Symbol> results = ChatSymbols.ALL;
    private int offset;
    private boolean open;
    /**
     * Warning shown in the footer in place of the hint; it is set when an insert doesn't fit and
     * cleared by the next search edit.
     */
    private String notice = "";

    public ChatSymbolPicker(EditBox input, int screenWidth, int screenHeight, Runnable focusInput) {
        this.input = input;
        this.focusInput = focusInput;
        // Layout example for a 400x300 screen: width 324, rows min(8, 188/20=9)=8, height
        // 61+160=221, x 72, y 39. Rows start 44 pixels below the top.
        width = Math.min(324, screenWidth - 8);
        rows = Math.max(2, Math.min(8, (screenHeight - 112) / 20));
        height = 61 + rows * 20;
        x = screenWidth - width - 4;
        y = Math.max(3, screenHeight - 40 - height);
        search = new EditBox(Minecraft.getInstance().font, x + 10, y + 27, width - 20, 12, Component.literal("Search symbols"));
        search.setMaxLength(64);
        search.setBordered(false);
        search.setResponder(query -> {
            results = ChatSymbols.search(query);
            offset = 0;
            notice = "";
        });
    }

    public boolean isOpen() { return open; }
    /**
     * Opening moves keyboard focus from the chat input to the search field, and close hands it
     * back via focusInput.
     */
    public void toggle() { if (open) close(); else { open = true; search.setFocused(true); input.setFocused(false); } }
    public void close() { open = false; search.setFocused(false); focusInput.run(); }
    public boolean contains(double mx, double my) { return open && mx >= x && mx < x + width && my >= y && my < y + height; }

    public void render(GuiGraphicsExtractor g, int mx, int my, float tick) {
        if (!open) return;
        Font font = Minecraft.getInstance().font;
        g.fill(x + 2, y + 2, x + width + 2, y + height + 2, 0x90000000);
        g.fill(x, y, x + width, y + height, 0xF2202027);
        g.outline(x, y, width, height, 0xFF565660);
        g.text(font, "Chat symbols · " + ChatSymbols.ALL.size(), x + 8, y + 7, 0xFF77E6EB);
        g.text(font, "×", x + width - 15, y + 7, 0xFFDDDDDD);
        g.fill(x + 6, y + 21, x + width - 6, y + 41, 0xFF16161D);
        g.outline(x + 6, y + 21, width - 12, 20, search.isFocused() ? 0xFF77ADB3 : 0xFF565660);
        if (search.getValue().isEmpty())
            g.text(font, "Search symbols or :shortcut:", x + 10, y + 27, 0xFF777785);
        search.extractRenderState(g, mx, my, tick);
        String hoveredShortcut = "";
        // Draws at most rows entries starting at offset, and remembers the hovered row's shortcut
        // for the footer hint.
        for (int row = 0; row < rows && row + offset < results.size(); row++) {
            ChatSymbols.Symbol symbol = results.get(row + offset);
            int ry = y + 44 + row * 20;
            boolean hover = mx >= x + 5 && mx < x + width - 5 && my >= ry && my < ry + 19;
            if (hover) hoveredShortcut = symbol.shortcut();
            g.fill(x + 5, ry, x + width - 5, ry + 19, hover ? 0xFF363642 : 0xFF17171D);
            g.text(font, symbol.text(), x + 10, ry + 5, 0xFFFFFFFF);
            g.text(font, symbol.name(), x + width / 2, ry + 5, hover ? 0xFF77E6EB : 0xFFBDBDCC);
        }
        if (results.isEmpty()) g.text(font, "No matching symbols", x + 10, y + 49, 0xFFBDBDCC);
        if (results.size() > rows) {
            int track = rows * 20;
            // The thumb is sized to the visible fraction, with a minimum of 8 pixels. For example,
            // 32 results and 8 rows give a 40-pixel thumb that moves over 120 pixels as offset
            // goes from 0 to 24.
            int thumb = Math.max(8, track * rows / results.size());
            int top = y + 44 + (track - thumb) * offset / Math.max(1, results.size() - rows);
            g.fill(x + width - 4, top, x + width - 2, top + thumb, 0xFF77E6EB);
        }
        String hint = notice.isEmpty()
            ? hoveredShortcut.isEmpty() ? "Click to insert · Scroll for more" : hoveredShortcut + " · Click to insert symbol" : notice;
        g.text(font, font.plainSubstrByWidth(hint, width - 16), x + 8, y + height - 12, notice.isEmpty() ? 0xFFBDBDCC : 0xFFFFBB66);
    }

    public boolean click(MouseButtonEvent event, boolean doubleClick) {
        if (!open) return false;
        // A click outside closes the popup but returns false, so the click still reaches whatever
        // lies beneath.
        if (!contains(event.x(), event.y())) { close(); return false; }
        if (event.button() != 0) return true;
        if (event.x() >= x + width - 22 && event.y() < y + 21) { close(); return true; }
        if (search.isMouseOver(event.x(), event.y())) { search.mouseClicked(event, doubleClick); search.setFocused(true); return true; }
        // Row index comes from the y position; rows past the visible count or the result list are
        // ignored, but the click is still consumed.
        int row = (int) (event.y() - y - 44) / 20;
        if (event.y() >= y + 44 && row < rows && row + offset < results.size())
            insert(results.get(row + offset).text());
        return true;
    }

    public void insert(String symbol) {
        int selected = input.getHighlighted().length();
        // The selection is replaced by the symbol, so its length is subtracted before checking
        // against the edit box's maximum. On overflow the popup stays open and shows the notice.
        if (input.getValue().length() - selected + symbol.length() > ((EditBoxAccessor) input).skylume$getMaxLength()) {
            notice = "Not enough space in this message";
            return;
        }
        input.insertText(symbol);
        close();
    }

    public boolean scroll(double mx, double my, double amount) {
        if (!contains(mx, my)) return false;
        // Each wheel step moves three rows whatever its size, with positive amounts scrolling up,
        // clamped so the last page stays full.
        offset = Math.clamp(offset - (int) Math.signum(amount) * 3, 0, Math.max(0, results.size() - rows));
        return true;
    }

    public boolean key(KeyEvent event) {
        if (!open) return false;
        switch (event.key()) {
            case 256 -> close();
            // Arrow-style keys move one row within the same bounds as scrolling, and the confirm
            // keys insert the top visible row. Other keys go to the search field, and every key
            // returns true while open.
            case 264 -> offset = Math.min(Math.max(0, results.size() - rows), offset + 1);
            case 265 -> offset = Math.max(0, offset - 1);
            case 257, 335 -> { if (!results.isEmpty()) insert(results.get(offset).text()); }
            default -> search.keyPressed(event);
        }
        return true;
    }

    public boolean character(CharacterEvent event) {
        if (!open) return false;
        search.charTyped(event);
        return true;
    }
}
