/*
 * Client-side price lookups and the "/sl sb" command tree. initialize adds top-level price aliases
 * only when none of the listed mods is loaded and the name is free; tree builds the sb node with
 * the price and profile children. Item names are matched through a MarketItemIndex built
 * off-thread from a price snapshot. prepareCatalogue and lookup both go through index, which
 * reuses the pending build for the same snapshot and publishes only the newest one. lookup prints
 * a clickable pick list, one item's quotes or an error on the client thread, guarded by generation
 * and requestRunning; handleFallback parses raw text into the same calls.
 */
package no.beldetra.skylume.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.prices.BazaarActivity;
import no.beldetra.skylume.prices.ItemMarketPrice;
import no.beldetra.skylume.prices.MarketFeed;
import no.beldetra.skylume.prices.MarketFeedState;
import no.beldetra.skylume.prices.MarketPriceSnapshot;
import no.beldetra.skylume.prices.PriceKind;
import no.beldetra.skylume.prices.PriceQuote;
import no.beldetra.skylume.prices.PriceTooltipText;
import no.beldetra.skylume.prices.SkyLumePriceService;

public final class SkyBlockCommands {
	public enum Average {
		ONE_DAY(1, "One day"),
		THREE_DAYS(3, "Three days"),
		SEVEN_DAYS(7, "Seven days");

		public final int days;
		private final String label;

		Average(int days, String label) {
			this.days = days;
			this.label = label;
		}

		/**
		 * Only 1 and 7 map exactly; any other value, including 0 or a negative one, falls back to
		 * three days.
		 */
		public static Average of(int days) {
			return days == 1 ? ONE_DAY : days == 7 ? SEVEN_DAYS : THREE_DAYS;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Volatile because the index worker publishes it while suggestion callbacks read it; it starts
	 * over the loading snapshot so suggestions work before data arrives.
	 */
	private static volatile MarketItemIndex index =
			new MarketItemIndex(MarketPriceSnapshot.loadingSnapshot());
	/**
	 * The snapshot last submitted for indexing; read and written under the class lock, like
	 * pendingIndex.
	 */
	private static MarketPriceSnapshot indexed;
	private static final ExecutorService INDEX_WORKER = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SkyLume command catalogue");
		t.setDaemon(true);
		return t;
	});
	private static CompletableFuture<MarketItemIndex> pendingIndex;
	private static long generation;
	private static boolean requestRunning;

	private SkyBlockCommands() {
	}

	public static void initialize() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> {
			// If any of these mods is loaded, no top-level aliases are added, and names already in
			// the dispatcher are skipped either way; the /sl sb forms are always present.
			boolean shared = java.util.List.of("aaron-mod", "skyblocker", "skyhanni", "odin").stream()
					.anyMatch(FabricLoader.getInstance()::isModLoaded);
			if (!shared) {
				for (String name : java.util.List.of("lbin", "lowestbin", "bzprice", "bazaarprice")) {
					if (dispatcher.getRoot().getChild(name) == null) {
						// The flag is true for "bazaarprice" (contains "bazaar") and "bzprice".
						dispatcher.register(priceNode(name, name.contains("bazaar") || name.equals("bzprice")));
					}
				}
			}
		});
	}

	public static LiteralArgumentBuilder<FabricClientCommandSource> tree() {
		LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommands.literal("sb")
				.executes(ctx -> {
					// The screen change is deferred with execute rather than made inside command
					// execution; the null parent means Done closes to no screen.
					Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new SkyBlockCommandScreen(null)));
					return 1;
				});
		root.then(priceNode("lbin", false)).then(priceNode("lowestbin", false))
				.then(priceNode("bzprice", true)).then(priceNode("bazaarprice", true));
		for (String name : ProfileCommands.COMMANDS) {
			root.then(ProfileCommands.node(name));
		}
		return root;
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> priceNode(String name, boolean bazaar) {
		return ClientCommands.literal(name)
				.requires(source -> SkyLumeSettings.get().skyblockCommandsEnabled)
				.executes(ctx -> {
					local("Type /sl sb " + name + " <item name>. Use Tab to complete a name.");
					return 1;
				})
				.then(ClientCommands.argument("item", StringArgumentType.greedyString())
						.suggests((ctx, builder) -> {
							// Runs on every suggestion request; repeated keystrokes avoid rebuilds
							// only when the refresh returns the same snapshot instance, which
							// index compares by identity.
							prepareCatalogue();
							return SharedSuggestionProvider.suggest(index.suggestions(builder.getRemaining(), bazaar), builder);
						})
						.executes(ctx -> lookup(StringArgumentType.getString(ctx, "item"), bazaar)));
	}

	public static void prepareCatalogue() {
		if (!SkyLumeSettings.get().skyblockCommandsEnabled || Minecraft.getInstance().getConnection() == null) {
			return;
		}
		// Fire-and-forget: a failure is swallowed by yielding the current index, and the returned
		// future is discarded.
		SkyLumePriceService.refreshForCommand(true, true, Average.of(SkyLumeSettings.get().commandLbinAverageDays).days)
				.thenCompose(SkyBlockCommands::index)
				.exceptionally(error -> index);
	}

	/**
	 * Returns the in-flight build when the snapshot is unchanged; otherwise starts a new build,
	 * and a build publishes only if it is still the pending one. If build A is followed by
	 * snapshot B, A finishes to find pendingIndex pointing at B's build and is dropped.
	 */
	private static synchronized CompletableFuture<MarketItemIndex> index(MarketPriceSnapshot snapshot) {
		if (snapshot == indexed && pendingIndex != null) {
			return pendingIndex;
		}
		indexed = snapshot;
		pendingIndex = CompletableFuture.supplyAsync(() -> new MarketItemIndex(snapshot), INDEX_WORKER);
		CompletableFuture<MarketItemIndex> next = pendingIndex;
		next.thenAccept(value -> {
			synchronized (SkyBlockCommands.class) {
				if (pendingIndex == next) {
					index = value;
				}
			}
		});
		return next;
	}

	/**
	 * Returns 1 when a lookup was started; the outcome appears in chat later from the client
	 * thread.
	 */
	public static int lookup(String query, boolean bazaar) {
		Minecraft client = Minecraft.getInstance();
		ClientPacketListener connection = client.getConnection();
		if (connection == null || !SkyLumeSettings.get().skyblockCommandsEnabled) {
			return 0;
		}
		if (requestRunning) {
			local("A price lookup is already running.");
			return 0;
		}
		requestRunning = true;
		long request = ++generation;
		int days = Average.of(SkyLumeSettings.get().commandLbinAverageDays).days;
		local("Looking up " + query + "…");
		// The refreshed snapshot is paired with its index's matches for the query, at most 8, so
		// the callback prints prices from the same data it matched against.
		SkyLumePriceService.refreshForCommand(true, !bazaar, days)
				.thenCompose(snapshot -> index(snapshot).thenApply(
						names -> new Lookup(snapshot, names.find(query, bazaar, 8))))
				.whenComplete((result, error) -> client.execute(() -> {
					// A reply from a superseded or disconnected request leaves requestRunning to
					// the newer request.
					if (request != generation) {
						return;
					}
					requestRunning = false;
					if (connection != client.getConnection() || !SkyLumeSettings.get().skyblockCommandsEnabled) {
						return;
					}
					if (error != null) {
						local("Price lookup failed. Try again in a moment.");
					} else if (result.matches().isEmpty()) {
						// With no matches, a snapshot error is shown in place of the generic
						// no-match hint.
						local(result.snapshot().error().isBlank()
								? "No matching listed item. Try a full name or SkyBlock item ID."
								: "Price data is unavailable: " + result.snapshot().error());
					} else if (result.matches().size() > 1) {
						local("Choose an item:");
						for (MarketItemIndex.Entry match : result.matches()) {
							// Clicking a line suggests the same command with the item id, so
							// choosing one runs the lookup by id.
							local(Component.literal("  " + match.name() + "  ·  " + match.id()).withColor(0x77E6EB)
									.withStyle(style -> style.withClickEvent(new ClickEvent.SuggestCommand(
											"/sl sb " + (bazaar ? "bzprice " : "lbin ") + match.id()))));
						}
					} else {
						MarketItemIndex.Entry item = result.matches().getFirst();
						local(Component.literal(item.name()).withColor(0x77E6EB)
								.withStyle(style -> style.withBold(true)));
						ItemMarketPrice prices = result.snapshot().price(item.id());
						if (bazaar) {
							quote("Insta-buy estimate", prices.quote(PriceKind.BAZAAR_BUY_ESTIMATE));
							quote("Insta-sell estimate", prices.quote(PriceKind.BAZAAR_SELL_ESTIMATE));
							MarketFeedState state = result.snapshot().feeds().get(MarketFeed.BAZAAR);
							// A missing bazaar feed, feed data or entry for this id just leaves
							// out the activity lines.
							BazaarActivity activity = state == null || state.data() == null
									? null : state.data().bazaarActivity().get(item.id());
							if (activity != null) {
								activity("Buy", activity.buyVolume(), activity.buyOrders(), activity.buyMovingWeek());
								activity("Sell", activity.sellVolume(), activity.sellOrders(), activity.sellMovingWeek());
							}
						} else {
							quote("Lowest BIN", prices.quote(PriceKind.LOWEST_BIN));
							// days comes from Average.of, so it is 1, 3 or 7 and selects the
							// matching average kind.
							quote(days + " day average", prices.quote(days == 1 ? PriceKind.AVERAGE_BIN_1D
									: days == 7 ? PriceKind.AVERAGE_BIN_7D : PriceKind.AVERAGE_BIN_3D));
						}
					}
				}));
		return 1;
	}

	private static void activity(String side, Long volume, Long orders, Long week) {
		local(Component.literal(side + ": " + count(volume) + " units · " + count(orders)
				+ " orders · " + count(week) + " filled / 7d").withColor(0xAAAAAA));
	}

	private static String count(Long value) {
		// Null prints "?"; otherwise US grouping, e.g. 1234567 becomes "1,234,567".
		return value == null ? "?" : String.format(java.util.Locale.US, "%,d", value);
	}

	private static void quote(String label, PriceQuote quote) {
		if (quote == null) {
			local(label + ": unavailable");
			return;
		}
		// A stale quote is shown in orange with a marker; the age goes in the hover text, where a
		// non-positive timestamp reads "age unknown".
		boolean stale = quote.stale(System.currentTimeMillis());
		long minutes = Math.max(0, System.currentTimeMillis() - quote.ageTimestamp()) / 60_000L;
		String source = quote.feed().label() + (quote.ageTimestamp() <= 0
				? " · age unknown" : " · " + minutes + "m old");
		local(Component.literal(label + ": ").withColor(0xFFBB55)
				.append(Component.literal(PriceTooltipText.coins(quote.coins()) + " coins"
						+ (stale ? " (cached / stale)" : "")).withColor(stale ? 0xFFBB55 : 0x77E6EB))
				.withStyle(style -> style.withHoverEvent(new HoverEvent.ShowText(Component.literal(source)))));
	}

	public static void handleFallback(String text) {
		// Splits at the first whitespace run: "lbin enchanted diamond" gives command "lbin" and
		// argument "enchanted diamond"; blank text opens the menu even when commands are disabled.
		String[] parts = text.strip().split("\\s+", 2);
		if (text.isBlank()) {
			Minecraft.getInstance().setScreen(new SkyBlockCommandScreen(null));
			return;
		}
		if (!SkyLumeSettings.get().skyblockCommandsEnabled) {
			local("SkyBlock commands are disabled in SkyLume settings.");
			return;
		}
		String command = parts[0].toLowerCase(java.util.Locale.ROOT);
		String argument = parts.length == 2 ? parts[1] : "";
		if (java.util.List.of("lbin", "lowestbin", "bzprice", "bazaarprice").contains(command)) {
			if (argument.isBlank()) {
				local("Add an item name after /sl sb " + command);
			} else {
				lookup(argument, command.equals("bzprice") || command.equals("bazaarprice"));
			}
		} else if (ProfileCommands.COMMANDS.contains(command)) {
			ProfileCommands.run(command, argument);
		} else {
			local("Unknown lookup. Use /sl sb to browse SkyBlock commands.");
		}
	}

	/**
	 * Invalidates in-flight price and profile lookups so their replies are ignored and the busy
	 * flags reset.
	 */
	public static void disconnect() {
		generation++;
		requestRunning = false;
		ProfileCommands.disconnect();
	}

	public static void local(String message) {
		local(Component.literal(message));
	}

	/**
	 * Every message is shown only on this client, behind a coloured "[SkyLume] " prefix.
	 */
	public static void local(Component message) {
		Minecraft.getInstance().gui.getChat().addClientSystemMessage(
				Component.literal("[SkyLume] ").withColor(0xBB88FF).append(message));
	}

	/**
	 * Carries the snapshot so an empty match list can report the snapshot's error.
	 */
	private record Lookup(MarketPriceSnapshot snapshot, List<MarketItemIndex.Entry> matches) {}
}
