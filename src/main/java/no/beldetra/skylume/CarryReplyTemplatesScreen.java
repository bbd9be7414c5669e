/*
 * Edits the stored text of each carry reply template and turns it into a chat-ready message. A
 * two-column grid of buttons picks the template, and a single-line editor holds its text. Save,
 * Reset, Copy and Insert into Chat each store the text in the settings map by template id first.
 * Rendering reads the stored text back and fills it from the order. Switching templates and
 * closing also store the edit.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarryReplyTemplate;

public final class CarryReplyTemplatesScreen extends Screen {
    private final Screen parent;
    private final String customerName;
    private final CarryOrder order;
    private CarryReplyTemplate selected = CarryReplyTemplate.PAYMENT_RECEIVED;
    private EditBox editor;
    private Component status = Component.literal("Select and edit a local template.");

    public CarryReplyTemplatesScreen(Screen parent, String customerName, CarryOrder order) {
        super(Component.literal("Carry Reply Templates"));
        this.parent = parent;
        // Kept non-null so the placeholder replacement in renderCurrent always has a string.
        this.customerName = customerName == null ? "" : customerName;
        this.order = order;
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(620, width - 24);
        int left = (width - panelWidth) / 2 + 12;
        int columnWidth = (panelWidth - 30) / 2;
        CarryReplyTemplate[] templates = CarryReplyTemplate.values();
        for (int index = 0; index < templates.length; index++) {
            CarryReplyTemplate template = templates[index];
            // Even indexes go left and odd indexes right. Eight templates give four rows at y 58,
            // 82, 106 and 130, ending just above the "Selected" label at 150.
            int column = index % 2;
            int row = index / 2;
            // The arrow marks the current template; select rebuilds the widgets so it moves.
            addRenderableWidget(Button.builder(Component.literal((template == selected ? "▶ " : "") + label(template)),
                            button -> select(template))
                    .tooltip(SkyLumeHelp.named("reply_templates.select"))
                    .bounds(left + column * (columnWidth + 6), 58 + row * 24, columnWidth, 20).build());
        }
        editor = addRenderableWidget(new EditBox(font, left, 166, panelWidth - 24, 20,
                Component.literal("Template Text")));
        editor.setMaxLength(256);
        editor.setValue(currentText());
        // The first three buttons are a quarter of the inner width, with 4-pixel gaps. The last
        // takes the rest. Example: panel 620 gives 146 for each of the four.
        int quarter = (panelWidth - 36) / 4;
        addRenderableWidget(Button.builder(Component.literal("Save"), button -> saveCurrent())
                .tooltip(SkyLumeHelp.named("reply_templates.save")).bounds(left, 194, quarter, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Reset"), button -> {
                    // Restores the default and stores it at once, so Reset also discards the
                    // stored custom text.
                    editor.setValue(selected.defaultText());
                    saveCurrent();
                }).tooltip(SkyLumeHelp.named("reply_templates.reset")).bounds(left + quarter + 4, 194, quarter, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Copy"), button -> {
                    // renderCurrent reads the settings map rather than the editor, so saving first
                    // makes the copy include unsaved edits.
                    saveCurrent();
                    minecraft.keyboardHandler.setClipboard(renderCurrent());
                    status = Component.literal("Template copied, but not sent.");
                }).tooltip(SkyLumeHelp.named("reply_templates.copy"))
                .bounds(left + (quarter + 4) * 2, 194, quarter, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Insert into Chat"), button -> {
                    saveCurrent();
                    // Opens chat with the rendered text already typed; nothing is sent until the
                    // player confirms.
                    minecraft.setScreen(new ChatScreen(renderCurrent(), false));
                }).tooltip(SkyLumeHelp.named("reply_templates.insert"))
                .bounds(left + (quarter + 4) * 3, 194, panelWidth - 24 - (quarter + 4) * 3, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left, height - 38, panelWidth - 24, 20).build());
    }

    private void select(CarryReplyTemplate template) {
        // Stores the old template's edit before the switch. The rebuild then loads the new
        // template's text into the editor.
        saveCurrent();
        selected = template;
        rebuildWidgets();
    }

    private void saveCurrent() {
        // The editor does not exist before the first init, so there is nothing to store.
        if (editor == null) return;
        SkyLumeSettings.get().carryReplyTemplates.put(selected.id(), editor.getValue());
        SkyLumeSettings.save();
        status = Component.literal("Template saved locally.");
    }

    private String currentText() {
        // Falls back to the built-in default for templates the player never saved.
        return SkyLumeSettings.get().carryReplyTemplates.getOrDefault(selected.id(), selected.defaultText());
    }

    private String renderCurrent() {
        String text = currentText();
        // Without an order, {customer} is filled here from the name given to the constructor. With
        // an order, all filling is left to render.
        if (order == null) text = text.replace("{customer}", customerName);
        return selected.render(text, order);
    }

    private static String label(CarryReplyTemplate template) {
        // A switch expression over the enum without a default, so adding a constant without a
        // label fails to compile.
        return switch (template) {
            case PAYMENT_RECEIVED -> "Payment Received";
            case CARRY_STARTS -> "Carry Starts";
            case BOSS_COMPLETED -> "Boss Completed";
            case REMAINING_COUNT -> "Carries Remaining";
            case PACKAGE_COMPLETED -> "Package Completed";
            case START_NEXT_QUEST -> "Start Next Quest";
            case REJOIN_PARTY -> "Rejoin Party";
            case REFUND_RECORDED -> "Refund Recorded";
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.CARRY);
        int panelWidth = Math.min(620, width - 24);
        // The panel's outer edge; init adds a 12-pixel inset for its widgets.
        int left = (width - panelWidth) / 2;
        graphics.fill(left, 18, left + panelWidth, height - 12, palette.panel);
        graphics.fill(left + 2, 20, left + panelWidth - 2, 46, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 28, palette.highlight);
        graphics.text(font, Component.literal("Selected: " + label(selected)), left + 12, 150, palette.text, true);
        graphics.centeredText(font, status, width / 2, 224, palette.muted);
        graphics.centeredText(font, Component.literal(
                        "Placeholders: {customer} {service} {completed} {ordered} {remaining} {payment} "
                                + "{outstanding} {refunded}"), width / 2, 241,
                palette.muted);
        graphics.centeredText(font, Component.literal(
                        "SkyLume never sends these automatically; pressing Enter in chat is always your choice."),
                width / 2, 258, palette.muted);
    }

    @Override
    public void onClose() {
        // Stores the current edit even if the player never pressed Save.
        saveCurrent();
        minecraft.setScreen(parent);
    }
}
