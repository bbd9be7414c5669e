/*
 * Shows the chat quality-of-life switches, a filter-term box and shortcuts to chat search, copying
 * the latest chat line and the party chat settings. Each toggle reads and writes one boolean in
 * SkyLumeSettings, saves at once and rebuilds the widgets, so its label and the active state of
 * the dependent buttons follow the new value. Filter terms are parsed into the settings on every
 * edit of the box, but they are written to disk only when a toggle saves or the screen closes.
 */
package no.beldetra.skylume;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.chat.copy.ChatCopyModule;
import no.beldetra.skylume.chat.search.ChatSearchModule;

public final class ChatQolSettingsScreen extends Screen {
    private final Screen parent;
    private EditBox filters;
    /**
     * Result message of the copy button, already translated to plain text; empty means nothing is
     * drawn.
     */
    private String status = "";

    public ChatQolSettingsScreen(Screen parent) {
        super(Component.translatable("skylume.chat.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The local width shadows the screen width; the panel is capped at 680 with 12 pixels free
        // each side.
        int width = Math.min(680, this.width - 24);
        int left = (this.width - width) / 2;
        // Two columns with a 10 pixel gutter inside 12 pixel margins: at width 680 columnWidth is
        // 323 and the right column starts at left + 345, ending at left + 668.
        int columnWidth = (width - 34) / 2;
        int rightColumn = left + 22 + columnWidth;
        int y = 60;
        addToggle(left + 12, y, columnWidth, "skylume.config.chat_copy",
                () -> SkyLumeSettings.get().chatCopyEnabled,
                value -> SkyLumeSettings.get().chatCopyEnabled = value);
        addToggle(rightColumn, y, columnWidth, "skylume.config.chat_highlights",
                () -> SkyLumeSettings.get().chatHighlightsEnabled,
                value -> SkyLumeSettings.get().chatHighlightsEnabled = value);
        y += 26;
        addToggle(left + 12, y, columnWidth, "skylume.config.chat_filters",
                () -> SkyLumeSettings.get().chatFiltersEnabled,
                value -> SkyLumeSettings.get().chatFiltersEnabled = value);
        addToggle(rightColumn, y, columnWidth, "skylume.config.chat_compactor",
                () -> SkyLumeSettings.get().chatCompactorEnabled,
                value -> SkyLumeSettings.get().chatCompactorEnabled = value);
        y += 26;
        addToggle(left + 12, y, columnWidth, "skylume.config.chat_search",
                () -> SkyLumeSettings.get().chatSearchEnabled,
                value -> SkyLumeSettings.get().chatSearchEnabled = value);
        addToggle(rightColumn, y, columnWidth, "skylume.config.chat_toasts",
                () -> SkyLumeSettings.get().chatToastsEnabled,
                value -> SkyLumeSettings.get().chatToastsEnabled = value);

        y += 39;
        filters = addRenderableWidget(new EditBox(font, left + 12, y, width - 24, 20,
                Component.translatable("skylume.chat.settings.filter_terms")));
        filters.setHint(Component.translatable("skylume.chat.settings.filter_hint"));
        filters.setMaxLength(512);
        // Terms are shown joined by "; ", which parseFilterTerms splits back into the same list.
        filters.setValue(String.join("; ", SkyLumeSettings.get().chatFilterTerms));
        // Keeps the settings in step with each edit, so a rebuildWidgets call from a toggle
        // re-reads the typed terms instead of losing them.
        filters.setResponder(value -> SkyLumeSettings.get().chatFilterTerms = parseFilterTerms(value));

        y += 34;
        Button openSearch = addRenderableWidget(Button.builder(
                        Component.translatable("skylume.config.open_chat_search"),
                        button -> ChatSearchModule.open(this))
                .tooltip(SkyLumeHelp.config("skylume.config.open_chat_search"))
                .bounds(left + 12, y, columnWidth, 20).build());
        // Enabled only while chat search is on; a toggle click rebuilds the widgets, which
        // re-evaluates this.
        openSearch.active = SkyLumeSettings.get().chatSearchEnabled;
        Button copyLatest = addRenderableWidget(Button.builder(
                        Component.translatable("skylume.config.copy_latest_chat"),
                        button -> {
                            // copyLatest reports whether anything was copied, which picks the
                            // success or empty message.
                            boolean copied = ChatCopyModule.copyLatest(minecraft);
                            status = Component.translatable(copied
                                    ? "skylume.chat.copy.success" : "skylume.chat.copy.empty").getString();
                        })
                .tooltip(SkyLumeHelp.config("skylume.config.copy_latest_chat"))
                .bounds(rightColumn, y, columnWidth, 20).build());
        // Enabled only while chat copy is on, refreshed by the rebuild after a toggle.
        copyLatest.active = SkyLumeSettings.get().chatCopyEnabled;

        y += 26;
        addRenderableWidget(Button.builder(Component.translatable("skylume.config.party_chat_settings"),
                        button -> minecraft.setScreen(new PartyChatSettingsScreen(this)))
                .tooltip(SkyLumeHelp.config("skylume.config.party_chat_settings"))
                .bounds(left + 12, y, width - 24, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds((this.width - 160) / 2, height - 31, 160, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int width = Math.min(680, this.width - 24);
        int left = (this.width - width) / 2;
        // Panel background is drawn before the widgets so the buttons and box appear over it.
        graphics.fill(left, 16, left + width, height - 7, 0xE8152233);
        graphics.fill(left + 2, 18, left + width - 2, 47, 0xFF24527E);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, Component.translatable("skylume.chat.settings.title"), this.width / 2, 28,
                0xFFFFD66B);
        graphics.text(font, Component.translatable("skylume.chat.settings.filter_terms"), left + 14, 128,
                0xFFAAB8C8, false);
        graphics.centeredText(font, Component.translatable("skylume.chat.settings.local_only"), this.width / 2,
                height - 47, 0xFF8FA5BC);
        // The copy result line appears only after the copy button has been used on this screen.
        if (!status.isEmpty()) {
            graphics.centeredText(font, Component.literal(status), this.width / 2, 226, 0xFF7EE7C4);
        }
    }

    @Override
    public void onClose() {
        // Parses once more from the box so the final text is applied even without a responder
        // call, then persists the settings.
        SkyLumeSettings.get().chatFilterTerms = parseFilterTerms(filters.getValue());
        SkyLumeSettings.save();
        minecraft.setScreen(parent);
    }

    private static List<String> parseFilterTerms(String value) {
        // Splits on ";", trims each term, drops blanks and duplicates and keeps at most the first
        // 64; "a; b;;a ; " becomes [a, b]. Stream.toList yields an unmodifiable list.
        return Arrays.stream(value.split(";"))
                .map(String::strip)
                .filter(term -> !term.isEmpty())
                .distinct()
                .limit(64)
                .toList();
    }

    private void addToggle(
            int x,
            int y,
            int width,
            String key,
            BooleanSupplier getter,
            Consumer<Boolean> setter
    ) {
        // The label is built once from the current value; it changes only because the click
        // rebuilds every widget.
        addRenderableWidget(Button.builder(toggleLabel(key, getter.getAsBoolean()), button -> {
            // Flips the value via the getter, saves immediately and rebuilds so all labels and
            // active states read the new settings.
            setter.accept(!getter.getAsBoolean());
            SkyLumeSettings.save();
            rebuildWidgets();
        }).tooltip(SkyLumeHelp.config(key)).bounds(x, y, width, 20).build());
    }

    private static Component toggleLabel(String key, boolean enabled) {
        // The ON or OFF text is passed as the argument of the translation key.
        return Component.translatable(key, enabled ? "ON" : "OFF");
    }
}
