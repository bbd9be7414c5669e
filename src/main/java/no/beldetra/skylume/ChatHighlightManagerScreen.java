/*
 * Shows the saved chat highlight rules as a scrolling list of button rows, with Add and Done
 * buttons below. Every toggle, delete or scroll change saves if needed and calls rebuildWidgets,
 * which runs init again, so init always lays out rows from the current rule list and scroll
 * offset. scroll is the index of the first shown rule, clamped to rule count minus visible rows,
 * and both the mouse wheel and the shared scrollbar change it. Rendering draws the panel, then the
 * widgets, then the scrollbar, the text and a colour swatch beside each visible rule.
 */
package no.beldetra.skylume;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.chat.highlights.ChatHighlightColor;
import no.beldetra.skylume.chat.highlights.ChatHighlightRule;

public final class ChatHighlightManagerScreen extends Screen implements TooltipScrollOwnerScreen {
    /**
     * Vertical pitch shared by the row buttons in init and the swatches in extractRenderState.
     */
    private static final int ROW_HEIGHT = 27;

    private final Screen parent;
    private int scroll;
    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();

    public ChatHighlightManagerScreen(Screen parent) { super(Component.literal("Chat Highlights")); this.parent = parent; }

    @Override protected void init() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // The panel is capped at 680 px and leaves 12 px on each side. For example, width 400
        // gives panelWidth 376, left 12, contentLeft 26 and contentWidth 348.
        int panelWidth = Math.min(680, width - 24), left = (width - panelWidth) / 2, contentLeft = left + 14, contentWidth = panelWidth - 28;
        int visible = visibleRows(), maximumScroll = Math.max(0, settings.chatHighlightRules.size() - visible);
        // Clamped again because rules may have been deleted or the window resized since the last
        // build.
        scroll = Math.max(0, Math.min(maximumScroll, scroll));
        List<ChatHighlightRule> rules = settings.chatHighlightRules;
        for (int visibleIndex = 0; visibleIndex < visible; visibleIndex++) {
            int index = scroll + visibleIndex; if (index >= rules.size()) break;
            ChatHighlightRule rule = rules.get(index); int y = 76 + visibleIndex * ROW_HEIGHT, toggleWidth = 62, deleteWidth = 60, editWidth = 48, gap = 5;
            addRenderableWidget(Button.builder(Component.literal(rule.enabled ? "ON" : "OFF"), button -> { rule.enabled = !rule.enabled; SkyLumeSettings.save(); rebuildWidgets(); }).bounds(contentLeft, y, toggleWidth, 20).build());
            // The label takes the width left after three fixed buttons and three gaps; at
            // contentWidth 348 that is 348 - 62 - 48 - 60 - 15 = 163.
            addRenderableWidget(Button.builder(Component.literal(rule.name + " — " + (rule.matchType == ChatHighlightRule.MatchType.REGEX ? "Regex: " : "Text: ") + rule.pattern), button -> minecraft.setScreen(new ChatHighlightRuleEditScreen(this, rule.id))).bounds(contentLeft + toggleWidth + gap, y, contentWidth - toggleWidth - editWidth - deleteWidth - gap * 3, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Edit"), button -> minecraft.setScreen(new ChatHighlightRuleEditScreen(this, rule.id))).bounds(contentLeft + contentWidth - deleteWidth - editWidth - gap, y, editWidth, 20).build());
            // Removes the rule by id rather than by index, so the row's position in the list does
            // not matter.
            addRenderableWidget(Button.builder(Component.literal("Delete"), button -> { settings.chatHighlightRules.removeIf(candidate -> rule.id.equals(candidate.id)); SkyLumeSettings.save(); rebuildWidgets(); }).bounds(contentLeft + contentWidth - deleteWidth, y, deleteWidth, 20).build());
        }
        int footerY = height - 37, footerGap = 7, footerWidth = (contentWidth - footerGap) / 2;
        addRenderableWidget(Button.builder(Component.literal("Add highlight"), button -> minecraft.setScreen(new ChatHighlightRuleEditScreen(this, null))).bounds(contentLeft, footerY, footerWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(contentLeft + footerWidth + footerGap, footerY, contentWidth - footerWidth - footerGap, 20).build());
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only wheel events over the list band, between y 70 and 44 px above the bottom, scroll
        // the list, one row per notch; a negative amount moves toward later rules.
        if (verticalAmount != 0 && !(mouseY < 70) && !(mouseY >= height - 44)) {
            int maximumScroll = Math.max(0, SkyLumeSettings.get().chatHighlightRules.size() - visibleRows());
            int next = Math.max(0, Math.min(maximumScroll, scroll + (verticalAmount < 0 ? 1 : -1)));
            // The event is still consumed at either end, even though nothing moves.
            if (next == scroll) return true;
            scroll = next; rebuildWidgets(); return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The scrollbar is reconfigured first so that its bounds and value match the current
        // scroll and size.
        configureScrollbar(); return scrollbar.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        configureScrollbar(); return scrollbar.mouseDragged(event) || super.mouseDragged(event, deltaX, deltaY);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        return scrollbar.mouseReleased(event) || super.mouseReleased(event);
    }

    /**
     * The panel and header are filled before super draws the widgets, so the buttons sit on top of
     * them; the scrollbar, text and swatches are drawn last.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        int panelWidth = Math.min(680, width - 24), left = (width - panelWidth) / 2;
        graphics.fill(left, 14, left + panelWidth, height - 10, palette.panel);
        graphics.fill(left + 2, 16, left + panelWidth - 2, 43, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        configureScrollbar(); scrollbar.extractRenderState(graphics);
        graphics.centeredText(font, title, width / 2, 24, palette.highlight);
        graphics.centeredText(font, Component.literal("Create independent text or regex rules. Every rule can be enabled separately."), width / 2, 49, palette.muted);
        List<ChatHighlightRule> rules = SkyLumeSettings.get().chatHighlightRules;
        if (rules.isEmpty()) { graphics.centeredText(font, Component.literal("No saved highlight rules"), width / 2, height / 2, palette.muted); return; }
        for (int visibleIndex = 0; visibleIndex < visibleRows(); visibleIndex++) {
            int index = scroll + visibleIndex; if (index >= rules.size()) break;
            // The swatch is a 3 by 8 px strip 6 px below the row's button top, just past the
            // ON/OFF button, which ends at left + 76.
            ChatHighlightRule rule = rules.get(index); int y = 82 + visibleIndex * ROW_HEIGHT;
            int color = minecraftColor(ChatHighlightColor.fromConfig(rule.color)); graphics.fill(left + 79, y, left + 82, y + 8, color);
        }
    }
    /**
     * Always at least one row; for example, height 300 gives (300 - 126) / 27 = 6 rows.
     */
    private int visibleRows() { return Math.max(1, (height - 126) / ROW_HEIGHT); }
    /**
     * Places the scrollbar 5 px wide near the panel's right edge, starting at y 74. The total
     * passed is never less than the visible row count. The callback rounds the value and rebuilds
     * only when the row offset actually changes.
     */
    private void configureScrollbar() { int panelWidth = Math.min(680, width - 24); int maximum = Math.max(0, SkyLumeSettings.get().chatHighlightRules.size() - visibleRows()); scrollbar.configure((width + panelWidth) / 2 - 10, 74, 5, Math.max(1, height - 120), scroll, maximum, visibleRows(), Math.max(visibleRows(), SkyLumeSettings.get().chatHighlightRules.size()), value -> { int next = (int) Math.round(value); if (next != scroll) { scroll = next; rebuildWidgets(); } }); }
    @Override public void onClose() { SkyLumeSettings.save(); minecraft.setScreen(parent); }
    /**
     * Each highlight colour maps to the chat formatting colour of the same name, with full alpha
     * added; white is used if the formatting has no colour. The switch expression must cover every
     * constant, so adding a colour without a case will not compile.
     */
    static int minecraftColor(ChatHighlightColor color) { ChatFormatting formatting = switch (color) { case AQUA -> ChatFormatting.AQUA; case YELLOW -> ChatFormatting.YELLOW; case LIGHT_PURPLE -> ChatFormatting.LIGHT_PURPLE; case GREEN -> ChatFormatting.GREEN; case RED -> ChatFormatting.RED; case WHITE -> ChatFormatting.WHITE; case GOLD -> ChatFormatting.GOLD; }; return 0xFF000000 | (formatting.getColor() == null ? 0xFFFFFF : formatting.getColor()); }
}
