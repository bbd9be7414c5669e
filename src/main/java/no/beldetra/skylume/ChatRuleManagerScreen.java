/*
 * Lists the saved chat match rules for one of two modes, filter or toast, with one row of buttons
 * per rule inside a scrollable window. Every access goes through rules(), which hands back the
 * live list held by SkyLumeSettings, so toggling or deleting a row changes settings directly,
 * saves at once, and then rebuilds the widgets. The mouse wheel and the scrollbar only move the
 * scroll offset and call rebuildWidgets(), after which init() creates rows just for the rules now
 * in view. Add and Edit open ChatRuleEditScreen with this screen as parent, passing the rule id or
 * null, and closing saves before returning to the parent.
 */
package no.beldetra.skylume;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.chat.rules.ChatMatchRule;

/**
 * Shared manager for both the chat filter rules and the chat toast rules.
 */
public final class ChatRuleManagerScreen extends Screen implements TooltipScrollOwnerScreen {
    /**
     * Vertical pitch of one rule row: a 20-pixel button plus 7 pixels of space; init() and
     * visibleRows() both use it.
     */
    private static final int ROW_HEIGHT = 27;
    private final Screen parent;
    private final Mode mode;
    /**
     * Index in rules() of the first rule shown in the top row.
     */
    private int scroll;
    private final SkyLumeScrollbar scrollbar = new SkyLumeScrollbar();

    public ChatRuleManagerScreen(Screen parent, Mode mode) {
        super(Component.literal(mode.title));
        this.parent = parent;
        this.mode = mode;
    }

    @Override
    protected void init() {
        List<ChatMatchRule> rules = rules();
        int panelWidth = Math.min(680, this.width - 24);
        int left = (this.width - panelWidth) / 2;
        int contentLeft = left + 14;
        int contentWidth = panelWidth - 28;
        int visible = visibleRows();
        // Clamps the offset into 0..size-visible, because rules may have been deleted or the
        // window resized since it was set; with 10 rules and 6 visible rows, a stored scroll of 7
        // becomes 4.
        this.scroll = Math.max(0, Math.min(Math.max(0, rules.size() - visible), this.scroll));

        for (int visibleIndex = 0; visibleIndex < visible; visibleIndex++) {
            int index = this.scroll + visibleIndex;
            if (index >= rules.size()) {
                break;
            }
            ChatMatchRule rule = rules.get(index);
            // Rows start below the header and help text at y 76 and move down one ROW_HEIGHT per
            // visible slot.
            int y = 76 + visibleIndex * ROW_HEIGHT;
            int toggleWidth = 62;
            int deleteWidth = 60;
            int editWidth = 48;
            int gap = 5;
            // Flips the flag on the rule object inside the live settings list, then saves and
            // rebuilds so the label shows ON or OFF again.
            addRenderableWidget(Button.builder(Component.literal(rule.enabled ? "ON" : "OFF"), button -> {
                rule.enabled = !rule.enabled;
                SkyLumeSettings.save();
                rebuildWidgets();
            }).bounds(contentLeft, y, toggleWidth, 20).build());
            // The label button takes whatever width the other three buttons and three gaps leave;
            // with contentWidth 652 that is 652-62-48-60-15 = 467 pixels.
            addRenderableWidget(Button.builder(
                            Component.literal(rule.name + " — "
                                    + (rule.matchType == ChatMatchRule.MatchType.REGEX ? "Regex: " : "Text: ")
                                    + rule.pattern),
                            button -> this.minecraft.setScreen(new ChatRuleEditScreen(this, this.mode, rule.id)))
                    .bounds(contentLeft + toggleWidth + gap, y,
                            contentWidth - toggleWidth - editWidth - deleteWidth - (gap * 3), 20)
                    .build());
            addRenderableWidget(Button.builder(Component.literal("Edit"), button -> this.minecraft.setScreen(
                            new ChatRuleEditScreen(this, this.mode, rule.id)))
                    .bounds(contentLeft + contentWidth - deleteWidth - editWidth - gap, y, editWidth, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Delete"), button -> {
                // Removes by id, not by row index, so a rule that shifted position still deletes
                // the right entry, and any entries sharing that id all go.
                rules().removeIf(candidate -> rule.id.equals(candidate.id));
                SkyLumeSettings.save();
                rebuildWidgets();
            }).bounds(contentLeft + contentWidth - deleteWidth, y, deleteWidth, 20).build());
        }

        int footerY = this.height - 37;
        int gap = 7;
        // Splits the footer into two buttons; with contentWidth 652, Add gets (652-7)/2 = 322 and
        // Done gets 652-322-7 = 323, taking the odd pixel.
        int width = (contentWidth - gap) / 2;
        addRenderableWidget(Button.builder(Component.literal("Add " + this.mode.singular),
                        button -> this.minecraft.setScreen(new ChatRuleEditScreen(this, this.mode, null)))
                .bounds(contentLeft, footerY, width, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(contentLeft + width + gap, footerY, contentWidth - width - gap, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel scrolls the list only while the pointer is between the header area (y 70) and
        // the footer band (height-44); elsewhere it is left to the default handling.
        if (verticalAmount == 0.0D || mouseY < 70 || mouseY >= this.height - 44) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // Moves exactly one row per event whatever the magnitude, down for a negative amount,
        // clamped to the same range as init(); widgets are rebuilt only when the offset actually
        // changes.
        int next = Math.max(0, Math.min(Math.max(0, rules().size() - visibleRows()), this.scroll + (verticalAmount < 0.0D ? 1 : -1)));
        if (next != this.scroll) {
            this.scroll = next;
            rebuildWidgets();
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Scrollbar geometry and range are set again before each click because the window size or
        // rule count may have changed since the last frame.
        this.configureScrollbar();
        return this.scrollbar.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        this.configureScrollbar();
        return this.scrollbar.mouseDragged(event) || super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return this.scrollbar.mouseReleased(event) || super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        int panelWidth = Math.min(680, this.width - 24);
        int left = (this.width - panelWidth) / 2;
        // Panel and header are filled before super draws the widgets, so the buttons appear on top
        // of them.
        graphics.fill(left, 14, left + panelWidth, this.height - 10, palette.panel);
        graphics.fill(left + 2, 16, left + panelWidth - 2, 43, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        this.configureScrollbar();
        this.scrollbar.extractRenderState(graphics);
        graphics.centeredText(this.font, this.title, this.width / 2, 24, palette.highlight);
        graphics.centeredText(this.font, Component.literal(this.mode.help), this.width / 2, 49, palette.muted);
        // With no rules, init() creates no rows and this centred message fills the empty panel.
        if (rules().isEmpty()) {
            graphics.centeredText(this.font, Component.literal("No saved " + this.mode.plural),
                    this.width / 2, this.height / 2, palette.muted);
        }
    }

    @Override
    public void onClose() {
        // Saves once more on leaving, even though toggle and delete have already saved.
        SkyLumeSettings.save();
        this.minecraft.setScreen(this.parent);
    }

    private int visibleRows() {
        // Space left after header and footer divided into rows, never fewer than 1; a
        // 480-pixel-high window gives (480-126)/27 = 13 rows.
        return Math.max(1, (this.height - 126) / ROW_HEIGHT);
    }

    private void configureScrollbar() {
        int panelWidth = Math.min(680, this.width - 24);
        int maximum = Math.max(0, rules().size() - visibleRows());
        // The content size passed is at least visibleRows(), so a short list still gives the
        // scrollbar a full-window total; the callback rounds the scrollbar value to a row index
        // and rebuilds only when it differs.
        this.scrollbar.configure((this.width + panelWidth) / 2 - 10, 74, 5, Math.max(1, this.height - 120),
                this.scroll, maximum, visibleRows(), Math.max(visibleRows(), rules().size()), value -> {
                    int next = (int) Math.round(value);
                    if (next != this.scroll) {
                        this.scroll = next;
                        rebuildWidgets();
                    }
                });
    }

    List<ChatMatchRule> rules() {
        // Returns the settings list itself rather than a copy, which is why edits made through it
        // on this screen change the stored rules.
        return this.mode == Mode.FILTER ? SkyLumeSettings.get().chatFilterRules : SkyLumeSettings.get().chatToastRules;
    }

    /**
     * Each mode carries the title, the singular and plural nouns used in button and empty-state
     * text, and the help line shown under the title.
     */
    public enum Mode {
        FILTER("Chat Filters", "filter", "filters",
                "Create local text or regex rules. Matching received messages are hidden."),
        TOAST("Chat Toast Rules", "toast rule", "toast rules",
                "Create local text or regex rules. Matching received messages create a notification.");

        private final String title;
        private final String singular;
        private final String plural;
        private final String help;

        Mode(String title, String singular, String plural, String help) {
            this.title = title;
            this.singular = singular;
            this.plural = plural;
            this.help = help;
        }
    }
}
