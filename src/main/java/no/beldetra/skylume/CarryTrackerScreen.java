/*
 * Provides the carry screen: a button cycles through the services, a text field takes player
 * names, and three buttons arm, complete or cancel the carry through CarryTracker's static
 * methods. Each action's result is shown as a status line. Every frame redraws the armed carry and
 * up to eight recent history entries straight from the tracker, so the screen keeps no copy of
 * ledger data. Done returns to the screen that opened this one.
 */
package no.beldetra.skylume;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CarryTrackerScreen extends Screen {
    /**
     * Shows day.month hour:minute in the system time zone; history times are stored as epoch
     * milliseconds.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault());
    private final Screen parent;
    /**
     * Index into CarryTracker.services(); it starts at the first service each time the screen is
     * created.
     */
    private int serviceIndex;
    private EditBox players;
    /**
     * Result of the last action, shown below the buttons.
     */
    private Component status = Component.translatable("skylume.carry.ready");

    public CarryTrackerScreen(Screen parent) { super(Component.translatable("skylume.carry.title")); this.parent = parent; }

    @Override protected void init() {
        int left = width / 2 - 160, top = 48;
        players = addRenderableWidget(new EditBox(font, left, top + 43, 320, 20, Component.translatable("skylume.carry.players")));
        // 160 characters leaves room for several 16-character names with separators.
        players.setHint(Component.translatable("skylume.carry.players")); players.setMaxLength(160);
        // Each click advances the index modulo the service count, so the last service wraps to the
        // first, and refreshes the label, which includes that service's completed total.
        addRenderableWidget(Button.builder(serviceLabel(), button -> { serviceIndex = (serviceIndex + 1) % CarryTracker.services().size(); button.setMessage(serviceLabel()); }).tooltip(SkyLumeHelp.named("carry_service")).bounds(left, top + 17, 320, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("skylume.carry.arm"), button -> arm()).tooltip(SkyLumeHelp.named("carry_arm")).bounds(left, top + 70, 103, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("skylume.carry.complete_now"), button -> completeNow()).tooltip(SkyLumeHelp.named("carry_complete")).bounds(left + 108, top + 70, 103, 20).build());
        // Cancel always reports cancelled, even when nothing was armed.
        addRenderableWidget(Button.builder(Component.translatable("skylume.carry.cancel"), button -> { CarryTracker.cancel(); status = Component.translatable("skylume.carry.cancelled"); }).tooltip(SkyLumeHelp.named("carry_cancel")).bounds(left + 217, top + 70, 103, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).tooltip(SkyLumeHelp.named("done")).bounds(left, height - 34, 320, 20).build());
    }

    private Component serviceLabel() {
        CarryTracker.Service service = CarryTracker.services().get(serviceIndex);
        return Component.translatable("skylume.carry.service", service.label, CarryTracker.total(service));
    }

    private void arm() {
        CarryTracker.Service service = CarryTracker.services().get(serviceIndex);
        // Arming fails, and the invalid-players message shows, when the field holds no valid name.
        status = CarryTracker.arm(service, players.getValue()) ? Component.translatable("skylume.carry.armed", service.label) : Component.translatable("skylume.carry.invalid_players");
    }

    private void completeNow() { status = CarryTracker.completeManually() ? Component.translatable("skylume.carry.completed_manual") : Component.translatable("skylume.carry.no_active"); }
    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.CARRY);
        int left = width / 2 - 180, right = width / 2 + 180;
        // The panel and header are filled before super draws the widgets, so the widgets sit on
        // top, and the text drawn afterwards sits above both.
        graphics.fill(left, 20, right, height - 8, palette.panel);
        graphics.fill(left + 2, 22, right - 2, 43, palette.header);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 28, palette.highlight);
        graphics.text(font, Component.translatable("skylume.carry.help"), width / 2 - 160, 52, palette.muted, false);
        graphics.text(font, status, width / 2 - 160, 133, palette.text, false);
        CarryTracker.ActiveCarry active = CarryTracker.active();
        String activeText = Component.translatable("skylume.carry.active_none").getString();
        if (active != null) {
            CarryTracker.Service service = CarryTracker.Service.byId(active.serviceId);
            // An unknown stored service id is shown raw instead of a label.
            activeText = Component.translatable("skylume.carry.active", service == null ? active.serviceId : service.label, String.join(", ", active.players)).getString();
        }
        graphics.text(font, Component.literal(activeText), width / 2 - 160, 148, palette.accent, false);
        // History starts at y 176; the first row is at 192, and with up to eight rows 14 pixels
        // apart the last sits at 192 + 7 × 14 = 290.
        int y = 176;
        graphics.text(font, Component.translatable("skylume.carry.history"), width / 2 - 160, y, palette.highlight, true);
        y += 16;
        List<CarryTracker.CarryEntry> recent = CarryTracker.recent();
        if (recent.isEmpty()) graphics.text(font, Component.translatable("skylume.carry.history_empty"), width / 2 - 160, y, palette.muted, false);
        for (CarryTracker.CarryEntry entry : recent) {
            CarryTracker.Service service = CarryTracker.Service.byId(entry.serviceId);
            String serviceName = service == null ? entry.serviceId : service.label;
            graphics.text(font, Component.literal(TIME.format(Instant.ofEpochMilli(entry.completedAt)) + "  " + entry.player + "  " + serviceName), width / 2 - 160, y, palette.text, false);
            y += 14;
        }
    }
}
