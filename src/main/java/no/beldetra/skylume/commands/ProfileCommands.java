/*
 * Runs client-side profile lookups for the names in COMMANDS, reached from Brigadier nodes or from
 * SkyBlockCommands.handleFallback. run validates the name and tries to take the UUID from the
 * local player or the tab list, then hands the slow work to one daemon thread. That work resolves
 * a name over HTTP if needed, chooses a fresh cache entry, the SkyBlocker provider or a stale
 * cache entry, and formats the lines through ProfileCommandReport. The lines are posted back with
 * client.execute, where generation and busy decide whether they still apply. run, its completion
 * callback and disconnect share generation, busy and nextRequestAt, and disconnect bumps
 * generation so replies from an old connection are dropped.
 */
package no.beldetra.skylume.commands;

import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.commands.SharedSuggestionProvider;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.prices.MarketHttpClient;
import no.beldetra.skylume.profile.HypixelProfileNormalizer;
import no.beldetra.skylume.profile.ProfileCoachCache;
import no.beldetra.skylume.profile.ProfileDataProvider;
import no.beldetra.skylume.profile.SkyblockerProfileDataProvider;

public final class ProfileCommands {
	/**
	 * SkyBlockCommands.tree registers a node for each of these, and handleFallback routes to run
	 * when the first word is in this list.
	 */
	public static final List<String> COMMANDS = List.of("profile", "cata", "mp", "essence", "crimson", "croesus");

	/**
	 * One daemon thread, so lookups run one after another and never keep the JVM alive; resolve
	 * and its NAMES map are only used from this thread.
	 */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SkyLume profile commands");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Maps a lowercased username to a 32-hex UUID; the map is cleared as a whole once it holds 128
	 * entries.
	 */
	private static final Map<String, String> NAMES = new LinkedHashMap<>();

	/**
	 * Incremented by each request and by disconnect; a completion whose captured number differs
	 * from it is ignored.
	 */
	private static long generation;
	/**
	 * Earliest wall-clock time for the next lookup, set 3 seconds after each start.
	 */
	private static long nextRequestAt;
	private static boolean busy;

	private ProfileCommands() {
	}

	/**
	 * With no argument, the empty string makes run look up the player's own profile; suggestions
	 * offer only online names that fit the username pattern.
	 */
	public static LiteralArgumentBuilder<FabricClientCommandSource> node(String name) {
		return ClientCommands.literal(name)
				.requires(source -> SkyLumeSettings.get().skyblockCommandsEnabled)
				.executes(ctx -> run(name, ""))
				.then(ClientCommands.argument("player", StringArgumentType.word())
						.suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
								ctx.getSource().getOnlinePlayerNames().stream().filter(n -> n.matches("[A-Za-z0-9_]{1,16}")), builder))
						.executes(ctx -> run(name, StringArgumentType.getString(ctx, "player"))));
	}

	/**
	 * Returns 1 when a lookup was started and 0 when it was refused; the result arrives later as
	 * chat lines.
	 */
	public static int run(String command, String requested) {
		Minecraft client = Minecraft.getInstance();
		ClientPacketListener connection = client.getConnection();
		if (connection == null || client.player == null) {
			return 0;
		}
		// Both checks apply: busy blocks while a lookup runs, and the cooldown still blocks after
		// a quick finish, e.g. a lookup done in 1 s leaves 2 s before the next.
		if (busy || System.currentTimeMillis() < nextRequestAt) {
			SkyBlockCommands.local("Please wait a moment before the next profile lookup.");
			return 0;
		}
		String name = requested.isBlank() ? client.player.getName().getString() : requested;
		// Accepts a 1–16 character username, a 32-digit hex UUID, or a 36-character hex-and-hyphen
		// UUID.
		if (!name.matches("[A-Za-z0-9_]{1,16}|[0-9a-fA-F]{32}|[0-9a-fA-F-]{36}")) {
			SkyBlockCommands.local("Use a Minecraft username or UUID.");
			return 0;
		}

		// Your own name yields your UUID without HTTP; a tab-list match overrides it, and the last
		// match wins; a UUID input stays empty here and resolve handles it.
		String known = name.equalsIgnoreCase(client.player.getName().getString())
				? client.player.getUUID().toString().replace("-", "")
				: "";
		for (PlayerInfo info : connection.getOnlinePlayers()) {
			if (info.getProfile().name().equalsIgnoreCase(name)) {
				known = info.getProfile().id().toString().replace("-", "");
			}
		}
		// Effectively final copy so the async lambda can capture it.
		String uuidHint = known;

		busy = true;
		// Captured so the completion can tell whether a newer request or a disconnect has
		// superseded this one.
		long request = ++generation;
		nextRequestAt = System.currentTimeMillis() + 3_000L;
		SkyBlockCommands.local("Loading " + name + "…");
		CompletableFuture.supplyAsync(() -> {
			try {
				String uuid = uuidHint.isEmpty() ? resolve(name) : uuidHint;
				ProfileCoachCache.Entry cached = ProfileCoachCache.latest(uuid).orElse(null);
				SkyblockerProfileDataProvider provider = new SkyblockerProfileDataProvider();
				ProfileDataProvider.FetchResult result;
				// Source order: a fresh cache entry, then the live provider (its payload is cached
				// under the selected profile's cute_name or "unknown"), then an out-of-date cache
				// entry, else a single explanatory line.
				if (cached != null && cached.fresh()) {
					result = new ProfileDataProvider.FetchResult(cached.payload(), cached.fetchedAt(), "SkyLume cache");
				} else if (provider.available()) {
					result = provider.fetch(uuid);
					var selected = HypixelProfileNormalizer.selectProfile(result.payload(), uuid, "");
					ProfileCoachCache.put(uuid, selected != null && selected.has("cute_name")
							? selected.get("cute_name").getAsString() : "unknown", result.payload(), result.fetchedAt());
				} else if (cached != null) {
					result = new ProfileDataProvider.FetchResult(
							cached.payload(), cached.fetchedAt(), "SkyLume cache (out of date)");
				} else {
					return List.of("Profile lookup needs SkyBlocker's profile integration. Price commands work independently.");
				}
				List<String> lines = new ArrayList<>();
				lines.add(name);
				lines.addAll(ProfileCommandReport.describe(command, result.payload(), uuid, result.fetchedAt()));
				// Whole minutes, clamped at zero for future timestamps; a fetch 150 s ago shows
				// "2m old".
				long age = Math.max(0, Instant.now().toEpochMilli()
						- result.fetchedAt().toEpochMilli()) / 60_000L;
				lines.add(result.source() + " · " + age + "m old");
				return lines;
			} catch (Exception e) {
				// Any failure in resolving, fetching or formatting becomes this one line instead
				// of an exceptional completion.
				return List.of("Profile unavailable. The player may have disabled API access, or the provider could not load it.");
			}
		}, WORKER).whenComplete((lines, error) -> client.execute(() -> {
			// A superseded reply returns before clearing busy, because the newer request now owns
			// that flag.
			if (request != generation) {
				return;
			}
			busy = false;
			// busy is cleared either way, but lines print only if the same connection is still
			// active and commands are still enabled.
			if (connection == client.getConnection() && SkyLumeSettings.get().skyblockCommandsEnabled) {
				if (error != null) {
					SkyBlockCommands.local("Profile lookup failed.");
				} else {
					lines.forEach(SkyBlockCommands::local);
				}
			}
		}));
		return 1;
	}

	/**
	 * A dashed or undashed UUID is returned lowercased without network use; otherwise the NAMES
	 * cache is checked, then the Minecraft services name lookup, whose "id" must be 32 hex digits.
	 */
	private static String resolve(String name) throws Exception {
		String uuid = name.replace("-", "");
		if (uuid.matches("[0-9a-fA-F]{32}")) {
			return uuid.toLowerCase(java.util.Locale.ROOT);
		}
		String key = name.toLowerCase(java.util.Locale.ROOT);
		if (NAMES.containsKey(key)) {
			return NAMES.get(key);
		}
		JsonObject data = new MarketHttpClient("profile-lookup")
				.get(URI.create("https://api.minecraftservices.com/minecraft/profile/lookup/name/" + name))
				.body();
		uuid = data.get("id").getAsString();
		if (!uuid.matches("[0-9a-fA-F]{32}")) {
			throw new IllegalArgumentException("Invalid UUID response");
		}
		// Clearing everything at 128 bounds memory without tracking usage.
		if (NAMES.size() >= 128) {
			NAMES.clear();
		}
		NAMES.put(key, uuid);
		return uuid;
	}

	/**
	 * Invalidates any in-flight lookup and unlocks busy so the next connection can look up at
	 * once; nextRequestAt is left as is.
	 */
	public static void disconnect() {
		generation++;
		busy = false;
	}
}
