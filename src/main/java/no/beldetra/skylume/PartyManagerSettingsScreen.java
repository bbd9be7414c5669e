/*
 * Shows the party manager's settings as one centred column of full-width buttons over a themed
 * panel. Each toggle flips a boolean on the shared SkyLumeSettings object, saves it, and rebuilds
 * the widgets so the ON/OFF label is re-read. The multi-carry button writes to the carry session
 * service instead, and the retention button cycles a day count and then purges carry history.
 * Sub-screens receive this screen as their parent, and closing saves settings before returning to
 * the screen this one was opened from.
 */
package no.beldetra.skylume;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PartyManagerSettingsScreen extends Screen {
	private final Screen parent;

	public PartyManagerSettingsScreen(Screen parent) {
		super(Component.translatable("skylume.party_manager.settings.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		SkyLumeSettings settings = SkyLumeSettings.get();
		// Column width is capped at 360 and otherwise leaves a 12-pixel margin on each side; x
		// centres it. For example, a 300-wide screen gives width 276 and x 12.
		int width = Math.min(360, this.width - 24);
		int x = (this.width - width) / 2;
		int y = 66;
		// Rows start at y 66, below the header band and help line, and are 26 apart: a 20-high
		// button plus a 6-pixel gap.
		toggle(x, y, width, "skylume.party_manager.settings.confirm_kick", () -> settings.partyManagerConfirmKick, value -> settings.partyManagerConfirmKick = value);
		toggle(x, y + 26, width, "skylume.party_manager.settings.confirm_transfer", () -> settings.partyManagerConfirmTransfer, value -> settings.partyManagerConfirmTransfer = value);
		toggle(x, y + 52, width, "skylume.party_manager.settings.hide_warnings", () -> settings.partyManagerHideCompositionWarnings, value -> settings.partyManagerHideCompositionWarnings = value);
		// Multi-carry state lives in the carry session snapshot, not in SkyLumeSettings, so this
		// handler does not call SkyLumeSettings.save.
		addRenderableWidget(Button.builder(Component.translatable("skylume.party_manager.settings.multi_carry", CarryTracker.sessionService().snapshot().multiCarryEnabled() ? "ON" : "OFF"), button -> {
			boolean enabled = !CarryTracker.sessionService().snapshot().multiCarryEnabled();
			CarryTracker.sessionService().setMultiCarryEnabled(enabled);
			rebuildWidgets();
		}).tooltip(SkyLumeHelp.named("party_manager.multi_carry")).bounds(x, y + 78, width, 20).build());
		toggle(x, y + 104, width, "skylume.party_manager.settings.detector_debug", () -> settings.carryDetectionDebug, value -> settings.carryDetectionDebug = value);
		addRenderableWidget(Button.builder(Component.translatable("skylume.party_manager.settings.retention", retentionLabel(settings.carryHistoryRetentionDays)), button -> {
			// The new retention value is saved before purging, so the purge applies the newly
			// chosen window at once.
			settings.carryHistoryRetentionDays = nextRetention(settings.carryHistoryRetentionDays);
			SkyLumeSettings.save();
			CarryHistoryStore.purgeExpired();
			rebuildWidgets();
		}).tooltip(SkyLumeHelp.named("party_manager.retention")).bounds(x, y + 130, width, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("skylume.party_manager.settings.hud"), button -> minecraft.setScreen(new PartyHudSettingsScreen(this))).tooltip(SkyLumeHelp.named("party_manager.hud")).bounds(x, y + 156, width, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("skylume.party_manager.settings.chat"), button -> minecraft.setScreen(new PartyChatSettingsScreen(this))).tooltip(SkyLumeHelp.named("party_manager.chat")).bounds(x, y + 182, width, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("skylume.party_manager.settings.replies"), button -> minecraft.setScreen(new CarryReplyTemplatesScreen(this, "", null))).tooltip(SkyLumeHelp.named("party_manager.replies")).bounds(x, y + 208, width, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).bounds(x, height - 36, width, 20).build());
	}

	/**
	 * Labels are fixed when a button is built, so every press ends with rebuildWidgets to show the
	 * new value. The tooltip key is derived by swapping the prefix, e.g.
	 * "skylume.party_manager.settings.confirm_kick" becomes "party_manager.confirm_kick".
	 */
	private void toggle(int x, int y, int width, String key, BooleanSupplier getter, BooleanConsumer setter) {
		addRenderableWidget(Button.builder(Component.translatable(key, getter.getAsBoolean() ? "ON" : "OFF"), button -> {
			setter.accept(!getter.getAsBoolean());
			SkyLumeSettings.save();
			rebuildWidgets();
		}).tooltip(SkyLumeHelp.named(key.replace("skylume.party_manager.settings.", "party_manager."))).bounds(x, y, width, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
		// The panel is at most 400 wide around the centre and keeps at least 8 pixels from either
		// screen edge.
		int left = Math.max(8, width / 2 - 200);
		int right = Math.min(width - 8, width / 2 + 200);
		graphics.fill(left, 18, right, height - 12, palette.panel);
		graphics.fill(left + 2, 20, right - 2, 45, palette.header);
		// The panel and header are filled before super draws the widgets so the buttons sit on
		// top, and the title and help text are drawn last.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 28, palette.highlight);
		graphics.centeredText(font, Component.translatable("skylume.party_manager.settings.help"), width / 2, 50, palette.muted);
	}

	@Override
	public void onClose() {
		SkyLumeSettings.save();
		minecraft.setScreen(parent);
	}

	/**
	 * Cycles 30 → 90 → 180 → 365 → 0 (shown as "forever") → 30. Any other stored value, including
	 * 0, negatives and unlisted counts, moves to 30.
	 */
	private static int nextRetention(int current) {
		return switch (current) {
			case 30 -> 90;
			case 90 -> 180;
			case 180 -> 365;
			case 365 -> 0;
			default -> 30;
		};
	}

	private static String retentionLabel(int days) {
		return days <= 0 ? "forever" : days + " days";
	}

	/**
	 * Lets the toggle lambdas read and write primitive boolean fields directly.
	 */
	@FunctionalInterface
	private interface BooleanSupplier {
		boolean getAsBoolean();
	}

	@FunctionalInterface
	private interface BooleanConsumer {
		void accept(boolean value);
	}
}
