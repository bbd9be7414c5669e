/*
 * Extends the chat screen with a search field that filters visible chat, a panel of case and regex
 * toggles, and copying of hovered messages with a chosen mouse button. init builds these widgets
 * only when chat search is enabled. A toggle button shows or hides the field, and each query edit
 * or toggle change runs applySearch, which counts matches in the full history, colours the field
 * and sets a filter on the chat. The open flag and draft are static, so they outlive one screen;
 * removed lifts the filter and, per settings, keeps or drops the draft. Key presses move focus
 * back to the message input unless the search field holds it.
 */
package no.beldetra.skylume.mixin;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.LocalFeedbackOverlay;
import no.beldetra.skylume.SkyLumeClient;
import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.chat.copy.ChatCopyModule;
import no.beldetra.skylume.chat.copy.ChatCopyMouseButton;
import no.beldetra.skylume.chat.search.ChatSearchModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds a search toggle, search field and search settings to the chat screen, keeps ordinary keyboard
 * input in the vanilla editor and copies hovered messages with the configured mouse button.
 */
@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {
    /**
     * Left edge of the search field, just right of the 16-pixel toggle placed at x 2.
     */
    @Unique
    private static final int SEARCH_X = 22;
    /**
     * The field sits 31 pixels above the screen bottom; the toggle is placed at height minus 35.
     */
    @Unique
    private static final int SEARCH_Y_OFFSET = -31;
    @Unique
    private static final int SEARCH_HEIGHT = 12;
    /**
     * The settings panel sits SETTINGS_HEIGHT + 6 pixels above the field, and its buttons are 16
     * pixels narrower than the panel.
     */
    @Unique
    private static final int SETTINGS_WIDTH = 146;
    @Unique
    private static final int SETTINGS_HEIGHT = 54;

    /**
     * Static, so an open search stays open when chat is closed and reopened, unless reset on
     * close.
     */
    @Unique
    private static boolean skylume$searchVisible = false;
    /**
     * Static draft, restored in init when keep-draft is on and written in removed.
     */
    @Unique
    private static String skylume$searchDraft = "";

    @Shadow
    protected EditBox input;

    /**
     * Null when chat search was disabled at init; uses either check for null or run only from
     * widgets created together with it.
     */
    @Unique
    private EditBox skylume$searchField;
    @Unique
    private AbstractWidget skylume$searchButton;
    @Unique
    private Button skylume$caseSensitiveButton;
    @Unique
    private Button skylume$regexButton;
    /**
     * Drives both the field's text colour and the toggle button's outline colour.
     */
    @Unique
    private SearchStatus skylume$searchStatus = SearchStatus.IDLE;
    @Unique
    private String skylume$searchError = "";
    /**
     * An instance field, so each new chat screen starts with the settings panel closed.
     */
    @Unique
    private boolean skylume$settingsVisible = false;

    protected ChatScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void skylume$addSearchWidgets(CallbackInfo ci) {
        // The focus request is still consumed here, as on the enabled path, before returning
        // without any search widgets.
        if (!SkyLumeSettings.get().chatSearchEnabled) {
            ChatSearchModule.consumeFocusRequest();
            return;
        }

        // A quarter of the screen width clamped to 96–320; a 480-wide screen gives 120 and a
        // 2,000-wide one gives 320.
        int width = Math.max(96, Math.min(320, this.width / 4));
        skylume$searchButton = addRenderableWidget(new SearchToggleButton(2, this.height - 35, 16, 16));
        // Added with addWidget, not addRenderableWidget: it receives input but is drawn by
        // renderSearch on top of its dark backing.
        skylume$searchField = addWidget(new EditBox(font, SEARCH_X, this.height + SEARCH_Y_OFFSET, width, SEARCH_HEIGHT,
                Component.translatable("skylume.chat.search.hint")));
        skylume$searchField.setMaxLength(256);
        skylume$searchField.setBordered(false);
        skylume$searchField.setHint(Component.translatable("skylume.chat.search.hint"));
        // Every edit re-runs the search, so the filter follows the text live.
        skylume$searchField.setResponder(this::skylume$applySearch);

        // Uses the same formula as renderSearch so the buttons sit inside the drawn panel; with
        // height 240 the panel is at 240 − 31 − 54 − 6 = 149 and the buttons at 156 and 178.
        int panelY = this.height + SEARCH_Y_OFFSET - SETTINGS_HEIGHT - 6;
        skylume$caseSensitiveButton = addRenderableWidget(Button.builder(
                skylume$caseSensitiveLabel(),
                button -> {
                    SkyLumeSettings settings = SkyLumeSettings.get();
                    // Flips the shared setting, refreshes the label, re-applies the current query
                    // with the new mode, then saves.
                    settings.chatSearchCaseSensitive = !settings.chatSearchCaseSensitive;
                    button.setMessage(skylume$caseSensitiveLabel());
                    skylume$applySearch(skylume$searchField.getValue());
                    SkyLumeSettings.save();
                }
        ).bounds(8, panelY + 7, SETTINGS_WIDTH - 16, 18).build());
        skylume$regexButton = addRenderableWidget(Button.builder(
                skylume$regexLabel(),
                button -> {
                    SkyLumeSettings settings = SkyLumeSettings.get();
                    settings.chatSearchRegex = !settings.chatSearchRegex;
                    button.setMessage(skylume$regexLabel());
                    skylume$applySearch(skylume$searchField.getValue());
                    SkyLumeSettings.save();
                }
        ).bounds(8, panelY + 29, SETTINGS_WIDTH - 16, 18).build());

        // The draft comes back only with keep-draft on; an empty draft leaves the field empty so
        // the hint shows.
        String initialSearch = SkyLumeSettings.get().chatSearchKeepDraft ? skylume$searchDraft : "";
        if (!initialSearch.isEmpty()) {
            skylume$searchField.setValue(initialSearch);
        }

        // An "open chat search" request shows the search field and focuses it; otherwise focus
        // returns to the chat input so typing goes to the message, not the search field.
        boolean focusSearch = ChatSearchModule.consumeFocusRequest();
        // OR-assigned: a focus request can open search but never closes one left open by an
        // earlier screen.
        skylume$searchVisible |= focusSearch;
        // Syncs widgets to the flag and, when open, re-runs the restored query so the chat filter
        // matches the field.
        skylume$updateSearchVisibility();
        setFocused(focusSearch ? skylume$searchField : input);
    }

    /**
     * Runs just before the inherited render call, so the panel is laid down before that pass draws
     * the settings buttons over it.
     */
    @Inject(
            method = "extractRenderState",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V")
    )
    private void skylume$renderSearch(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (skylume$searchField == null || !skylume$searchField.visible) return;

        int x = skylume$searchField.getX();
        int y = skylume$searchField.getY();
        int right = x + skylume$searchField.getWidth();
        // The backing reaches 2 pixels around the field and 8 past its right edge.
        graphics.fill(x - 2, y - 2, right + 8, y + SEARCH_HEIGHT + 2, 0x9A000000);
        skylume$searchField.extractRenderState(graphics, mouseX, mouseY, delta);

        if (!skylume$searchError.isBlank()) {
            // A regex error is drawn in red just right of the backing.
            graphics.text(font, skylume$searchError, right + 12, y + 1, 0xFFFF5555);
        }

        if (skylume$settingsVisible) {
            int panelY = this.height + SEARCH_Y_OFFSET - SETTINGS_HEIGHT - 6;
            graphics.fill(2, panelY, 2 + SETTINGS_WIDTH, panelY + SETTINGS_HEIGHT, 0xE80C0D12);
            graphics.outline(2, panelY, SETTINGS_WIDTH, SETTINGS_HEIGHT, 0xCC686A76);
        }
    }

    /**
     * At RETURN, so local feedback is drawn over everything the chat screen drew.
     */
    @Inject(
            method = "extractRenderState",
            at = @At("RETURN")
    )
    private void skylume$renderLocalFeedbackLast(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        LocalFeedbackOverlay.extractOnScreen(graphics);
    }

    @Inject(method = "keyPressed", at = @At("HEAD"))
    private void skylume$keepVanillaInputFocused(KeyEvent keyEvent, CallbackInfoReturnable<Boolean> cir) {
        // Runs before vanilla key handling: unless the search field has focus, focus returns to
        // the message input, so keys reach the message editor even after a settings button or the
        // toggle was clicked.
        if (skylume$searchField != null && getFocused() != skylume$searchField) {
            if (input != null && getFocused() != input) setFocused(input);
        }
    }

    /**
     * Clicks on the visible search field fall through untouched so the field still receives them.
     * The search toggle takes its clicks here: through vanilla, the screen would focus the toggle
     * after the toggle had focused the search field.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void skylume$copyHoveredMessageWithMouse(MouseButtonEvent mouseButtonEvent, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // The toggle's own result decides the click: handled clicks skip vanilla, and unhandled
        // ones go on to vanilla.
        if (skylume$searchButton != null && skylume$searchButton.isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) {
            if (skylume$searchButton.mouseClicked(mouseButtonEvent, doubleClick)) cir.setReturnValue(true);
            return;
        }
        if (skylume$searchField != null && skylume$searchField.visible && skylume$searchField.isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) return;

        // Copying needs the feature enabled and the configured button; any other click goes to
        // vanilla.
        if (!SkyLumeSettings.get().chatCopyEnabled
                || !ChatCopyMouseButton.fromConfig(SkyLumeSettings.get().chatCopyMouseButton).matches(mouseButtonEvent.button())) return;

        Minecraft client = Minecraft.getInstance();
        // When nothing was copied, the click continues to vanilla as usual.
        if (!ChatCopyModule.copyHovered(client, mouseButtonEvent.x(), mouseButtonEvent.y())) return;

        SkyLumeClient.showOverlay(client, Component.translatable(
                "skylume.chat.copy.hovered_success",
                ChatCopyModule.lastCopiedPreview()
        ));
        // Consumes the click so vanilla does not also act on it after a copy.
        cir.setReturnValue(true);
    }

    @Inject(method = "removed", at = @At("TAIL"))
    private void skylume$clearSearchFilter(CallbackInfo ci) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // Reset-on-close clears the static flag and draft as well as this screen's state;
        // otherwise the draft is saved only when keep-draft is on.
        if (settings.chatSearchResetOnClose) {
            skylume$searchVisible = false;
            skylume$settingsVisible = false;
            skylume$searchDraft = "";
            skylume$searchStatus = SearchStatus.IDLE;
            skylume$searchError = "";
        } else if (skylume$searchField != null && settings.chatSearchKeepDraft) {
            skylume$searchDraft = skylume$searchField.getValue();
        } else {
            skylume$searchDraft = "";
        }
        // The filter lives on the shared chat component, not on this screen, so every close resets
        // it to show all messages.
        Minecraft.getInstance().gui.getChat().setVisibleMessageFilter(message -> true);
    }

    @Unique
    private void skylume$updateSearchVisibility() {
        if (skylume$searchField == null) return;

        skylume$searchField.visible = skylume$searchVisible;
        skylume$searchField.active = skylume$searchVisible;
        // Hiding search also closes the settings panel and shows all messages; showing re-applies
        // the current query.
        if (!skylume$searchVisible) {
            skylume$settingsVisible = false;
            Minecraft.getInstance().gui.getChat().setVisibleMessageFilter(message -> true);
        } else {
            skylume$applySearch(skylume$searchField.getValue());
        }
        // Runs last so the settings buttons follow both updated flags.
        skylume$updateSettingsVisibility();
    }

    @Unique
    private void skylume$updateSettingsVisibility() {
        // Settings buttons appear only while search is open as well.
        boolean visible = skylume$searchVisible && skylume$settingsVisible;
        if (skylume$caseSensitiveButton != null) {
            skylume$caseSensitiveButton.visible = visible;
            skylume$caseSensitiveButton.active = visible;
        }
        if (skylume$regexButton != null) {
            skylume$regexButton.visible = visible;
            skylume$regexButton.active = visible;
        }
    }

    @Unique
    private void skylume$toggleSearch() {
        skylume$searchVisible = !skylume$searchVisible;
        skylume$updateSearchVisibility();
        // Focus follows the new state: opened search takes focus, and closed search gives it back
        // to the message input.
        setFocused(skylume$searchVisible ? skylume$searchField : input);
    }

    @Unique
    private void skylume$toggleSearchSettings() {
        skylume$settingsVisible = !skylume$settingsVisible;
        skylume$updateSettingsVisibility();
    }

    @Unique
    private void skylume$applySearch(String rawQuery) {
        // Guard for calls made when init built no field.
        if (skylume$searchField == null) return;

        String query = rawQuery == null ? "" : rawQuery;
        // An empty query means idle status, no error, and all messages shown.
        if (query.isEmpty()) {
            skylume$searchStatus = SearchStatus.IDLE;
            skylume$searchError = "";
            skylume$searchField.setTextColor(SearchStatus.IDLE.color());
            Minecraft.getInstance().gui.getChat().setVisibleMessageFilter(message -> true);
            return;
        }

        Predicate<String> matcher;
        SkyLumeSettings settings = SkyLumeSettings.get();
        // Regex mode needs the whole stripped message to match, because matches() is used: "hello"
        // does not match "hello world", but "hello.*" does.
        if (settings.chatSearchRegex) {
            try {
                int flags = settings.chatSearchCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
                Pattern pattern = Pattern.compile(query, flags);
                matcher = candidate -> pattern.matcher(candidate).matches();
                skylume$searchError = "";
            } catch (PatternSyntaxException exception) {
                skylume$searchStatus = SearchStatus.INVALID;
                skylume$searchError = firstLine(exception.getDescription());
                skylume$searchField.setTextColor(SearchStatus.INVALID.color());
                Minecraft.getInstance().gui.getChat().setVisibleMessageFilter(message -> true);
                return;
            }
        } else if (settings.chatSearchCaseSensitive) {
            matcher = candidate -> candidate.contains(query);
            skylume$searchError = "";
        } else {
            // Both sides are lowercased with Locale.ROOT, so results do not depend on the system
            // locale.
            String needle = query.toLowerCase(Locale.ROOT);
            matcher = candidate -> candidate.toLowerCase(Locale.ROOT).contains(needle);
            skylume$searchError = "";
        }

        ChatComponentAccessor chat = (ChatComponentAccessor) Minecraft.getInstance().gui.getChat();
        // Formatting codes are stripped before testing, so colour codes inside a message do not
        // block a match.
        long matches = chat.skylume$getAllMessages()
                .stream()
                .map(message -> ChatFormatting.stripFormatting(message.content().getString()))
                .filter(matcher)
                .count();
        // Only whether any message matched is kept; the count sets the colour and is not shown.
        skylume$searchStatus = matches > 0 ? SearchStatus.MATCH : SearchStatus.NO_MATCH;
        skylume$searchField.setTextColor(skylume$searchStatus.color());
        // The filter applies the same stripped-text test to each message the chat considers.
        Minecraft.getInstance().gui.getChat().setVisibleMessageFilter(
                message -> matcher.test(ChatFormatting.stripFormatting(message.content().getString()))
        );
    }

    @Unique
    private static String firstLine(String value) {
        if (value == null) return "";
        int newline = value.indexOf('\n');
        return newline < 0 ? value : value.substring(0, newline);
    }

    @Unique
    private Component skylume$caseSensitiveLabel() {
        return Component.literal("Case sensitive: " + (SkyLumeSettings.get().chatSearchCaseSensitive ? "ON" : "OFF"));
    }

    @Unique
    private Component skylume$regexLabel() {
        return Component.literal("Regex: " + (SkyLumeSettings.get().chatSearchRegex ? "ON" : "OFF"));
    }

    /**
     * Each status carries an ARGB colour used for the field text and the toggle outline.
     */
    @Unique
    private enum SearchStatus {
        IDLE(0xFFE0E0E0),
        MATCH(0xFF55FF55),
        NO_MATCH(0xFFFFFF55),
        INVALID(0xFFFF5555);

        private final int color;

        SearchStatus(int color) {
            this.color = color;
        }

        private int color() {
            return color;
        }
    }

    @Unique
    private final class SearchToggleButton extends AbstractWidget {
        private SearchToggleButton(int x, int y, int width, int height) {
            super(x, y, width, height, Component.translatable("skylume.chat.search.toggle"));
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            int x = getX();
            int y = getY();
            int fill = isHoveredOrFocused() ? 0xE13A3A42 : 0xCF16171D;
            graphics.fill(x, y, x + getWidth(), y + getHeight(), 0xE506070A);
            graphics.fill(x + 1, y + 1, x + getWidth() - 1, y + getHeight() - 1, fill);
            // The outline shows the search status colour even while the field is hidden.
            graphics.outline(x, y, getWidth(), getHeight(), skylume$searchStatus.color());

            // Magnifying glass icon: lens ring, then handle
            int glass = isHoveredOrFocused() ? 0xFF76E6EE : 0xFFE7E7EC;
            graphics.fill(x + 4, y + 3, x + 9, y + 4, glass);
            graphics.fill(x + 3, y + 4, x + 4, y + 9, glass);
            graphics.fill(x + 9, y + 4, x + 10, y + 9, glass);
            graphics.fill(x + 4, y + 9, x + 9, y + 10, glass);
            graphics.fill(x + 9, y + 9, x + 11, y + 11, glass);
            graphics.fill(x + 10, y + 10, x + 13, y + 13, 0xFFB98245);
            graphics.fill(x + 11, y + 11, x + 14, y + 14, 0xFFD39A58);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
            // The left button toggles the field and the right button toggles the settings panel;
            // other buttons return false.
            if (!active || !visible || !isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) return false;

            if (mouseButtonEvent.button() == 0) {
                playDownSound(Minecraft.getInstance().getSoundManager());
                skylume$toggleSearch();
                return true;
            }
            if (mouseButtonEvent.button() == 1) {
                playDownSound(Minecraft.getInstance().getSoundManager());
                skylume$toggleSearchSettings();
                return true;
            }
            return false;
        }

        /**
         * Left empty because clicks are fully handled in mouseClicked above.
         */
        @Override
        public void onClick(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            narrationElementOutput.add(NarratedElementType.TITLE, getMessage());
        }
    }
}
