/*
 * Edits or creates one chat match rule in either the filter rule list or the toast rule list of
 * SkyLumeSettings, chosen by the mode passed in. The constructor finds the rule by id in that list
 * and works on the result of copy() or on a new rule. Three toggle buttons change the working rule
 * directly, and the name and pattern boxes are read back when Save is pressed. Save validates,
 * replaces the entry with the same id or appends, writes the settings and returns to the parent.
 * Delete removes by id the same way, and Cancel returns without changing the list.
 */
package no.beldetra.skylume;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.chat.rules.ChatMatchRule;

public final class ChatRuleEditScreen extends Screen {
    private final Screen parent;
    /**
     * Selects which settings list rules() reads and writes, so it must be assigned before find
     * runs in the constructor.
     */
    private final ChatRuleManagerScreen.Mode mode;
    /**
     * Null marks a new rule; it picks the title and keeps Delete inactive.
     */
    private final String existingId;
    private final ChatMatchRule working;
    private EditBox name;
    private EditBox pattern;
    private Button enabledButton;
    private Button typeButton;
    private Button caseButton;
    /**
     * Validation error from save; it stays empty, drawing nothing visible, until a save attempt
     * fails.
     */
    private Component status = Component.empty();

    public ChatRuleEditScreen(Screen parent, ChatRuleManagerScreen.Mode mode, String existingId) {
        super(Component.literal(existingId == null ? "New Chat Rule" : "Edit Chat Rule"));
        this.parent = parent;
        this.mode = mode;
        this.existingId = existingId;
        ChatMatchRule existing = find(existingId);
        working = existing == null ? new ChatMatchRule() : existing.copy();
    }

    @Override
    protected void init() {
        // Same panel geometry as the highlight editor: for a 400-wide screen fieldWidth is 336 and
        // left is 32.
        int panelWidth = Math.min(620, width - 24);
        int left = (width - panelWidth) / 2 + 20;
        int fieldWidth = panelWidth - 40;
        name = field(left, 69, fieldWidth, 48, "Rule name", working.name);
        pattern = field(left, 112, fieldWidth, 256, "Text or regular expression", working.pattern);

        int gap = 7;
        int controlY = 156;
        // Three controls with two gaps: a fieldWidth of 336 gives (336 - 14) / 3 = 107, and the
        // case button takes the remaining 108.
        int controlWidth = (fieldWidth - gap * 2) / 3;
        enabledButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            working.enabled = !working.enabled;
            updateLabels();
        }).bounds(left, controlY, controlWidth, 20).build());
        typeButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            working.matchType = working.matchType == ChatMatchRule.MatchType.TEXT
                    ? ChatMatchRule.MatchType.REGEX : ChatMatchRule.MatchType.TEXT;
            updateLabels();
        }).bounds(left + controlWidth + gap, controlY, controlWidth, 20).build());
        caseButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            working.caseSensitive = !working.caseSensitive;
            updateLabels();
        }).bounds(left + (controlWidth + gap) * 2, controlY, fieldWidth - (controlWidth + gap) * 2, 20)
                .build());
        // The buttons start with empty messages, so this call sets their first labels.
        updateLabels();

        int footerY = height - 39;
        int buttonWidth = (fieldWidth - gap * 2) / 3;
        addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(left, footerY, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(left + buttonWidth + gap, footerY, buttonWidth, 20).build());
        Button delete = addRenderableWidget(Button.builder(Component.literal("Delete"), button -> delete())
                .bounds(left + (buttonWidth + gap) * 2, footerY,
                        fieldWidth - (buttonWidth + gap) * 2, 20).build());
        // Only a stored rule can be deleted.
        delete.active = existingId != null;
    }

    private EditBox field(int x, int y, int width, int maximum, String hint, String value) {
        EditBox box = addRenderableWidget(new EditBox(font, x, y, width, 20, Component.literal(hint)));
        box.setMaxLength(maximum);
        box.setHint(Component.literal(hint));
        // Shows an empty box when the stored value is null.
        box.setValue(value == null ? "" : value);
        return box;
    }

    private void updateLabels() {
        // Returns early until init has created the buttons.
        if (enabledButton == null) return;
        enabledButton.setMessage(Component.literal("Enabled: " + (working.enabled ? "ON" : "OFF")));
        typeButton.setMessage(Component.literal("Type: " + display(working.matchType.name())));
        caseButton.setMessage(Component.literal("Case: " + (working.caseSensitive ? "Exact" : "Ignore")));
    }

    private void save() {
        // Typed values are copied into the rule before normalize, so validation checks the current
        // box contents.
        working.name = name.getValue();
        working.pattern = pattern.getValue();
        working.normalize();
        // Missing text is reported before the regex check, so an empty pattern never shows the
        // regex error.
        if (!working.hasPattern()) {
            status = Component.literal("Enter text or a regular expression.");
            return;
        }
        if (!working.validRegex()) {
            status = Component.literal("The regular expression is not valid.");
            return;
        }
        // Replaces the first entry with this id in the mode's list; when none matches, nothing is
        // replaced or added, but the settings are still saved and the screen closes.
        if (existingId != null) {
            for (int index = 0; index < rules().size(); index++) {
                if (existingId.equals(rules().get(index).id)) {
                    rules().set(index, working);
                    break;
                }
            }
        } else {
            rules().add(working);
        }
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    private void delete() {
        if (existingId == null) return;
        // Removes every entry carrying this id from the list chosen by mode.
        rules().removeIf(rule -> existingId.equals(rule.id));
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
        int panelWidth = Math.min(620, width - 24);
        int panelLeft = (width - panelWidth) / 2;
        int labelLeft = panelLeft + 20;
        // Background and header are filled before super draws the widgets, then the title and
        // labels are drawn on top.
        graphics.fill(panelLeft, 16, panelLeft + panelWidth, height - 11, palette.panel);
        graphics.fill(panelLeft + 2, 18, panelLeft + panelWidth - 2, 47, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 27, palette.highlight);
        graphics.text(font, Component.literal("Name"), labelLeft, 56, palette.text, false);
        graphics.text(font, Component.literal("Match"), labelLeft, 99, palette.text, false);
        // An empty status draws no visible text; a failed save shows its message in red.
        graphics.centeredText(font, status, width / 2, 193,
                status.getString().isBlank() ? palette.muted : 0xFFFF7777);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    private List<ChatMatchRule> rules() {
        // FILTER picks the filter rules; every other mode falls through to the toast rules.
        return mode == ChatRuleManagerScreen.Mode.FILTER ? SkyLumeSettings.get().chatFilterRules
                : SkyLumeSettings.get().chatToastRules;
    }

    private ChatMatchRule find(String id) {
        // A null id means a new rule, so there is nothing to look up.
        if (id == null) return null;
        for (ChatMatchRule rule : rules()) {
            if (id.equals(rule.id)) return rule;
        }
        return null;
    }

    private static String display(String value) {
        // Converts an enum name to a label, for example "REGEX" to "Regex"; underscores become
        // spaces and an empty string would make charAt(0) throw.
        String lower = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
