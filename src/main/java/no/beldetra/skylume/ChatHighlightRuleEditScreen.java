/*
 * Edits or creates one chat highlight rule stored in SkyLumeSettings.chatHighlightRules. The
 * constructor looks the rule up by id and works on the result of copy(), or on a new rule when
 * nothing is found. The four toggle buttons change that working rule directly, while the name and
 * pattern boxes are read back only when Save is pressed. Save validates the rule, replaces the
 * entry with the matching id or appends a new one, writes the settings and returns to the parent.
 * Delete removes by id, writes and returns; Cancel and Escape return without touching the list.
 */
package no.beldetra.skylume;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.chat.highlights.ChatHighlightColor;
import no.beldetra.skylume.chat.highlights.ChatHighlightRule;

public final class ChatHighlightRuleEditScreen extends Screen {
    private final Screen parent;
    /**
     * Null means a new rule is being created; the same null check picks the title and whether
     * Delete is active.
     */
    private final String existingId;
    /**
     * Rule under edit; the settings list itself is only changed in save and delete.
     */
    private final ChatHighlightRule working;
    private EditBox name;
    private EditBox pattern;
    private Button enabledButton;
    private Button typeButton;
    private Button caseButton;
    private Button colorButton;
    /**
     * Error text set by save when validation fails; while it is blank, a grey hint is drawn in its
     * place.
     */
    private Component status = Component.empty();

    public ChatHighlightRuleEditScreen(Screen parent, String existingId) {
        super(Component.literal(existingId == null ? "New Chat Highlight" : "Edit Chat Highlight"));
        this.parent = parent;
        this.existingId = existingId;
        ChatHighlightRule existing = find(existingId);
        working = existing == null ? new ChatHighlightRule() : existing.copy();
    }

    @Override
    protected void init() {
        // Panel is at most 620 wide with 12 pixels kept free each side; for a 400-wide screen
        // panelWidth is 376, left is 12 + 20 = 32 and fieldWidth is 336.
        int panelWidth = Math.min(620, width - 24);
        int left = (width - panelWidth) / 2 + 20;
        int fieldWidth = panelWidth - 40;
        name = field(left, 69, fieldWidth, 48, "Rule name", working.name);
        pattern = field(left, 112, fieldWidth, 256, "Text or regular expression", working.pattern);

        int gap = 7;
        int controlY = 156;
        // Four controls share one row with three gaps, so a fieldWidth of 336 gives (336 - 21) / 4
        // = 78.
        int controlWidth = (fieldWidth - gap * 3) / 4;
        enabledButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            working.enabled = !working.enabled;
            updateControlLabels();
        }).bounds(left, controlY, controlWidth, 20).build());
        typeButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            working.matchType = working.matchType == ChatHighlightRule.MatchType.TEXT
                    ? ChatHighlightRule.MatchType.REGEX : ChatHighlightRule.MatchType.TEXT;
            updateControlLabels();
        }).bounds(left + controlWidth + gap, controlY, controlWidth, 20).build());
        caseButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            working.caseSensitive = !working.caseSensitive;
            updateControlLabels();
        }).bounds(left + (controlWidth + gap) * 2, controlY, controlWidth, 20).build());
        // The colour button takes the remaining width (336 - 3 * 85 = 81 in the example), so
        // rounding in controlWidth never leaves a ragged right edge.
        colorButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            ChatHighlightColor current = ChatHighlightColor.fromConfig(working.color);
            ChatHighlightColor[] colors = ChatHighlightColor.values();
            // Steps to the next enum constant and wraps from the last ordinal back to 0, storing
            // the constant name as the config value.
            working.color = colors[(current.ordinal() + 1) % colors.length].name();
            updateControlLabels();
        }).bounds(left + (controlWidth + gap) * 3, controlY, fieldWidth - (controlWidth + gap) * 3, 20)
                .build());
        // All four buttons are built with empty messages, so their real labels are only set here.
        updateControlLabels();

        int footerY = height - 39;
        // Footer uses three buttons with two gaps; with fieldWidth 336 Save and Cancel are 107
        // wide and Delete takes the remaining 108.
        int buttonWidth = (fieldWidth - gap * 2) / 3;
        addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(left, footerY, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(left + buttonWidth + gap, footerY, buttonWidth, 20).build());
        Button delete = addRenderableWidget(Button.builder(Component.literal("Delete"), button -> delete())
                .bounds(left + (buttonWidth + gap) * 2, footerY,
                        fieldWidth - (buttonWidth + gap) * 2, 20).build());
        // A rule that is not stored yet has nothing to delete.
        delete.active = existingId != null;
    }

    private EditBox field(int x, int y, int width, int maxLength, String hint, String value) {
        EditBox box = addRenderableWidget(new EditBox(font, x, y, width, 20, Component.literal(hint)));
        box.setMaxLength(maxLength);
        box.setHint(Component.literal(hint));
        // A null stored value would otherwise reach setValue; it is shown as an empty box instead.
        box.setValue(value == null ? "" : value);
        return box;
    }

    private void updateControlLabels() {
        // Returns early when the buttons have not been created yet by init.
        if (enabledButton == null) return;
        enabledButton.setMessage(Component.literal("Enabled: " + (working.enabled ? "ON" : "OFF")));
        typeButton.setMessage(Component.literal("Type: " + display(working.matchType.name())));
        caseButton.setMessage(Component.literal("Case: " + (working.caseSensitive ? "Exact" : "Ignore")));
        // The label is tinted with the rule's own colour, resolved through fromConfig and
        // converted by ChatHighlightManagerScreen.minecraftColor.
        colorButton.setMessage(Component.literal("Colour: "
                        + display(ChatHighlightColor.fromConfig(working.color).name()))
                .withColor(ChatHighlightManagerScreen.minecraftColor(
                        ChatHighlightColor.fromConfig(working.color))));
    }

    private void save() {
        // The boxes are copied into the rule before normalize so that validation sees exactly what
        // was typed.
        working.name = name.getValue();
        working.pattern = pattern.getValue();
        working.normalize();
        // The empty-pattern check runs first, so an empty box reports the missing text rather than
        // a regex error.
        if (!working.hasPattern()) {
            status = Component.literal("Enter text or a regular expression.");
            return;
        }
        if (!working.validRegex()) {
            status = Component.literal("The regular expression is not valid.");
            return;
        }
        // Replaces the first entry with the same id in place, keeping its list position; if no
        // entry has that id any more, nothing is replaced or added, yet the settings are still
        // saved and the screen closes.
        if (existingId != null) {
            for (int index = 0; index < SkyLumeSettings.get().chatHighlightRules.size(); index++) {
                if (existingId.equals(SkyLumeSettings.get().chatHighlightRules.get(index).id)) {
                    SkyLumeSettings.get().chatHighlightRules.set(index, working);
                    break;
                }
            }
        } else {
            SkyLumeSettings.get().chatHighlightRules.add(working);
        }
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    private void delete() {
        if (existingId == null) return;
        // removeIf drops every entry carrying this id, not just the first.
        SkyLumeSettings.get().chatHighlightRules.removeIf(rule -> existingId.equals(rule.id));
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        int panelWidth = Math.min(620, width - 24);
        int panelLeft = (width - panelWidth) / 2;
        int labelLeft = panelLeft + 20;
        // Panel and header are filled before the widgets are drawn so the widgets appear on top;
        // the title and labels are drawn afterwards.
        graphics.fill(panelLeft, 16, panelLeft + panelWidth, height - 11, palette.panel);
        graphics.fill(panelLeft + 2, 18, panelLeft + panelWidth - 2, 47, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 27, palette.highlight);
        graphics.text(font, Component.literal("Name"), labelLeft, 56, palette.text, false);
        graphics.text(font, Component.literal("Match"), labelLeft, 99, palette.text, false);
        // A blank status shows the grey hint text; any set status is drawn in red instead.
        graphics.centeredText(font,
                status.getString().isBlank() ? Component.literal("Regex rules are validated before they are saved.")
                        : status,
                width / 2, 193, status.getString().isBlank() ? palette.muted : 0xFFFF7777);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    private static ChatHighlightRule find(String id) {
        // A null id comes from the new-rule path and yields no existing rule.
        if (id == null) return null;
        for (ChatHighlightRule rule : SkyLumeSettings.get().chatHighlightRules) {
            if (id.equals(rule.id)) return rule;
        }
        return null;
    }

    private static String display(String value) {
        // Turns an enum name into a label, for example "SOME_VALUE" into "Some value"; an empty
        // string would make charAt(0) throw.
        String lower = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
