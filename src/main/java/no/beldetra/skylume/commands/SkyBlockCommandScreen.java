/*
 * Menu that lists the SkyBlock subcommands. Each button opens chat prefilled with "/sl sb
 * <command> " for the player to finish, and Done returns to the parent screen. Below 390 px width
 * the layout stacks, with full-width buttons and each description under its button; otherwise the
 * buttons are 134 px wide with the descriptions to the right. initMenu sets stacked and rowHeight,
 * and rendering reuses them so the text lines up with the buttons.
 */
package no.beldetra.skylume.commands;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.SkyLumeButton;
import no.beldetra.skylume.SkyLumeMenuScreen;

public final class SkyBlockCommandScreen extends SkyLumeMenuScreen {
	private final Screen parent;
	private boolean stacked;
	private int rowHeight;

	/**
	 * Paired by index with DESCRIPTIONS: initMenu walks this list and rendering walks
	 * DESCRIPTIONS, so both must keep the same order and length.
	 */
	private static final List<String> COMMANDS = List.of("lbin", "bzprice", "profile", "cata", "mp",
			"essence", "crimson", "croesus");

	private static final List<String> DESCRIPTIONS = List.of(
			"BIN price and chosen day average",
			"Bazaar prices, orders and activity",
			"Skills, Slayer XP, purse and bank",
			"Catacombs, classes and completions",
			"Recorded MP, power and tuning",
			"Essence balances",
			"Faction, reputation, Kuudra and Dojo",
			"Unclaimed dungeon chests");

	public SkyBlockCommandScreen(Screen parent) {
		super(Component.literal("SkyBlock commands"));
		this.parent = parent;
	}

	@Override
	protected int minimumContentHeight() {
		// Eight rows at 44 px stacked need 352 px against 224 px at 28 px, hence the taller
		// minimum in the narrow layout.
		return width < 390 ? 440 : 320;
	}

	@Override
	protected void initMenu() {
		// Starts building the item index early so tab completion in the prefilled chat has names
		// ready.
		SkyBlockCommands.prepareCatalogue();
		int left = 16;
		int available = width - 32;
		stacked = width < 390;
		rowHeight = stacked ? 44 : 28;
		for (int i = 0; i < COMMANDS.size(); i++) {
			String command = COMMANDS.get(i);
			addRenderableWidget(SkyLumeButton.builder(Component.literal("/sl sb " + command),
							button -> minecraft.setScreen(new ChatScreen("/sl sb " + command + " ", false)))
					.bounds(left, 52 + i * rowHeight, stacked ? available : 134, 20).build());
		}
		// Placed 12 px below the last row; in the wide layout that is 52 + 8 × 28 + 12 = 288.
		addRenderableWidget(SkyLumeButton.builder(Component.literal("Done"), button -> onClose())
				.bounds(width / 2 - 60, 52 + COMMANDS.size() * rowHeight + 12, 120, 20).build());
	}

	@Override
	public void extractMenuRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
		g.text(font, "Choose a command to edit it in chat.", 16, 12, 0xFFBDBDCC);
		g.text(font, "Profiles need SkyBlocker installed.", 16, 26, 0xFF888896);
		for (int i = 0; i < DESCRIPTIONS.size(); i++) {
			int x = stacked ? 18 : 158;
			// The stacked offset of 24 puts the text just below the 20 px button, and 6 centres it
			// beside the button in the wide layout; the text is cut to end 12 px from the right
			// edge.
			int y = 52 + i * rowHeight + (stacked ? 24 : 6);
			g.text(font, font.plainSubstrByWidth(DESCRIPTIONS.get(i), width - x - 12), x, y, 0xFFDDDDDD);
		}
		super.extractMenuRenderState(g, mx, my, delta);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}
}
