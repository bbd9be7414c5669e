/*
 * Shows a quick-action panel for one customer named in party chat, built around that player's
 * latest carry order from PartyChatClientService. The screen can open the carry card, copy the
 * name or a status text, prefill a whisper, record one completion or a payment, or open reply
 * templates. Nothing is sent automatically. init() looks up the order once to decide which buttons
 * are active. Most click handlers call order() again, so they act on the current order rather than
 * the one seen at layout time. The status field carries feedback between clicks and is drawn each
 * frame.
 */
package no.beldetra.skylume;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarryStatusMessage;
import no.beldetra.skylume.carry.CoinAmountParser;
import no.beldetra.skylume.carry.DetectionConfidence;
import no.beldetra.skylume.carry.DetectionEvidence;
import no.beldetra.skylume.carry.DetectionEvidenceType;

public final class CarryChatContextScreen extends Screen {
    private final Screen parent;
    private final String playerName;
    private EditBox payment;
    private Component status = Component.literal("No action has been performed.");

    public CarryChatContextScreen(Screen parent, String playerName) {
        super(Component.literal("Carry Quick Actions"));
        this.parent = parent;
        // A null name becomes empty and other names are trimmed, so the lookup, clipboard and
        // whisper text never carry stray spaces.
        this.playerName = playerName == null ? "" : playerName.trim();
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(420, width - 24);
        int x = (width - panelWidth) / 2 + 12;
        // Two equal columns with a 4-pixel gap fill panelWidth - 24. For a 420-pixel panel each
        // column is (420-28)/2 = 196, and 196 + 4 + 196 = 396.
        int buttonWidth = (panelWidth - 28) / 2;
        Optional<CarryOrder> order = order();

        Button open = addRenderableWidget(Button.builder(Component.literal("Open Carry Card"),
                button -> order.ifPresent(value -> minecraft.setScreen(new CarryServiceScreen(this, value.orderId()))))
                .bounds(x, 70, buttonWidth, 20).build());
        open.active = order.isPresent();

        addRenderableWidget(Button.builder(Component.literal("Copy Player Name"), button -> {
            minecraft.keyboardHandler.setClipboard(playerName);
            status = Component.literal("Player name copied.");
        }).bounds(x + buttonWidth + 4, 70, buttonWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Whisper"),
                button -> minecraft.setScreen(new ChatScreen("/w " + playerName + " ", false)))
                .bounds(x, 96, buttonWidth, 20).build());

        Button increment = addRenderableWidget(Button.builder(Component.literal("Completed +1"), button -> order().ifPresent(value -> {
            CarryTracker.sessionService().completeOrder(value.orderId(), new DetectionEvidence(
                    DetectionEvidenceType.MANUAL_CONFIRMATION,
                    "CHAT_CONTEXT",
                    "Explicit +1 from party-chat context menu",
                    "",
                    System.currentTimeMillis(),
                    DetectionConfidence.CONFIRMED));
            status = Component.literal("One completion was recorded.");
            // rebuildWidgets reruns init, so every button's active state is recomputed from the
            // updated order. For example, Completed +1 becomes disabled once no carries remain.
            // The status field survives the rebuild because it is a field.
            rebuildWidgets();
        })).bounds(x + buttonWidth + 4, 96, buttonWidth, 20).build());
        increment.active = order.filter(value -> value.remainingCarries() > 0).isPresent();

        payment = addRenderableWidget(new EditBox(font, x, 134, buttonWidth, 20, Component.literal("Coin Amount")));
        payment.setHint(Component.literal("e.g. 25m"));
        payment.setMaxLength(24);
        Button recordPayment = addRenderableWidget(Button.builder(Component.literal("Record Payment"),
                button -> recordPayment()).bounds(x + buttonWidth + 4, 134, buttonWidth, 20).build());
        payment.active = order.isPresent();
        recordPayment.active = order.isPresent();

        Button copyStatus = addRenderableWidget(Button.builder(Component.literal("Copy Status Message"),
                button -> order().ifPresent(value -> {
                    minecraft.keyboardHandler.setClipboard(CarryStatusMessage.clipboardText(value));
                    status = Component.literal("Status message copied, but not sent.");
                })).bounds(x, 160, buttonWidth, 20).build());
        copyStatus.active = order.isPresent();

        addRenderableWidget(Button.builder(Component.literal("Reply Templates"),
                button -> minecraft.setScreen(new CarryReplyTemplatesScreen(this, playerName, order().orElse(null))))
                .bounds(x + buttonWidth + 4, 160, buttonWidth, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(x, height - 40, panelWidth - 24, 20).build());
    }

    /**
     * The order is looked up again at click time, because it may have vanished since the screen
     * was laid out.
     */
    private void recordPayment() {
        try {
            long coins = CoinAmountParser.parse(payment.getValue());
            if (coins <= 0) {
                // The message of this exception is never shown. The catch below replaces it with
                // the generic invalid-amount text, just as it does for parser failures.
                throw new IllegalArgumentException("The amount must be greater than zero.");
            }
            Optional<CarryOrder> order = order();
            if (order.isEmpty()) {
                status = Component.literal("The carry order no longer exists.");
                return;
            }
            CarryTracker.sessionService().recordPayment(order.get().orderId(), coins);
            // Clearing the box after a successful record stops the same amount from being
            // submitted twice by accident.
            payment.setValue("");
            status = Component.literal("Payment recorded locally.");
        } catch (IllegalArgumentException | ArithmeticException exception) {
            status = Component.literal("Invalid whole-coin amount.");
        }
    }

    private Optional<CarryOrder> order() {
        return PartyChatClientService.latestCarry(playerName);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.CARRY);
        int panelWidth = Math.min(420, width - 24);
        int left = (width - panelWidth) / 2;
        // The panel spans the same width that init used, from y=22 down to 14 pixels above the
        // bottom edge. The Done button at height - 40 therefore stays inside it.
        graphics.fill(left, 22, left + panelWidth, height - 14, palette.panel);
        graphics.fill(left + 2, 24, left + panelWidth - 2, 51, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 32, palette.highlight);
        graphics.text(font, Component.literal("Customer: " + playerName), left + 12, 56, palette.text, true);
        graphics.centeredText(font, status, width / 2, 190, palette.muted);
        graphics.centeredText(font, Component.literal("Every action requires a click. No message is sent automatically."),
                width / 2, 208, palette.muted);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
