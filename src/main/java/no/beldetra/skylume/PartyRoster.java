/*
 * Keeps the client's view of the party by turning server chat into parsed PartyMessage events and
 * applying each one to a single PartyStateService. A refresh sends "party list" and opens a
 * 4-second window. List messages inside it collect normalized names, and tick closes the window,
 * completing the refresh with those names if a list header or member line arrived, or failing it
 * otherwise. tick also reads the tab list every 500 ms and feeds any dungeon-class lines through
 * the same apply path. All state is static, and the public entry points do nothing while the
 * developer sandbox is active.
 */
package no.beldetra.skylume;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.DungeonRoleSource;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.party.PartyMessage;
import no.beldetra.skylume.party.PartyMessageParser;
import no.beldetra.skylume.party.PartyPlayer;
import no.beldetra.skylume.party.PartyRank;
import no.beldetra.skylume.party.PartyStateService;
import no.beldetra.skylume.party.RoleConfidence;
import no.beldetra.skylume.state.ClientThreadExecutor;

public final class PartyRoster {
	/**
	 * A response window of 4 s against a 5 s cooldown counted from the same request means a new
	 * refresh cannot begin until about a second after the previous window closes.
	 */
	private static final long REFRESH_RESPONSE_TIMEOUT_MS = 4_000L;
	private static final long REFRESH_COOLDOWN_MS = 5_000L;
	private static final long DUNGEON_SCAN_INTERVAL_MS = 500L;
	private static final PartyMessageParser PARSER = new PartyMessageParser();
	/**
	 * The state service is given an executor that checks for, and posts work to, the Minecraft
	 * client thread.
	 */
	private static final PartyStateService STATE = new PartyStateService(new MinecraftClientThread());
	/**
	 * Normalized names seen during the current refresh. The set drops duplicates when the same
	 * player appears on several list lines.
	 */
	private static final Set<String> refreshNames = new LinkedHashSet<>();
	/**
	 * Zero means no list window is open, and tick only acts on a positive deadline.
	 */
	private static long acceptingListUntil;
	private static long nextRefreshAllowedAt;
	private static long nextDungeonScanAt;
	private static boolean sawRosterHeader;

	private PartyRoster() {
	}

	public static List<String> names() {
		return STATE.snapshot().members().values().stream().map(PartyMember::playerName).toList();
	}

	public static PartyStateService stateService() {
		return STATE;
	}

	/**
	 * Only trimmed names of 3–16 letters, digits or underscores are added. The UUID is left null
	 * and is filled in by the tab-list lookup in addPlayer.
	 */
	public static void addManual(String rawName) {
		if (isPlayerName(rawName)) {
			addPlayer(new PartyPlayer(rawName.trim(), null, rawName.trim()));
		}
	}

	public static void clear() {
		// Passing false discards collected names without calling failRefresh, since reset wipes
		// the state anyway.
		cancelRefresh(false);
		STATE.reset();
	}

	/**
	 * Checks run in a fixed order and the first failing one is returned: sandbox, connection, a
	 * refresh already pending, then cooldown. All bookkeeping is set before the command is sent,
	 * so replies that arrive immediately are accepted.
	 */
	public static RefreshRequestResult requestRefreshDetailed(Minecraft client) {
		if (DeveloperTestSandbox.isActive()) {
			return RefreshRequestResult.NO_CONNECTION;
		}
		long now = System.currentTimeMillis();
		if (client.getConnection() == null) {
			return RefreshRequestResult.NO_CONNECTION;
		}
		if (STATE.snapshot().refreshing()) {
			return RefreshRequestResult.ALREADY_REFRESHING;
		}
		if (now < nextRefreshAllowedAt) {
			return RefreshRequestResult.COOLDOWN;
		}
		// Leftovers from an earlier refresh are cleared so they cannot mix into this roster.
		refreshNames.clear();
		sawRosterHeader = false;
		acceptingListUntil = now + REFRESH_RESPONSE_TIMEOUT_MS;
		nextRefreshAllowedAt = now + REFRESH_COOLDOWN_MS;
		STATE.beginRefresh();
		client.getConnection().sendCommand("party list");
		return RefreshRequestResult.SENT;
	}

	public static boolean requestRefresh(Minecraft client) {
		return requestRefreshDetailed(client) == RefreshRequestResult.SENT;
	}

	/**
	 * Returns 0 once the cooldown has passed. For example, a request at t=1000 gives a deadline of
	 * 6000, so at t=3000 the result is 3000 ms.
	 */
	public static long refreshCooldownRemainingMillis() {
		return Math.max(0L, nextRefreshAllowedAt - System.currentTimeMillis());
	}

	public static void onServerMessage(Component message) {
		if (DeveloperTestSandbox.isActive()) {
			return;
		}
		if (message == null) {
			return;
		}
		String plainText = message.getString();
		// The message is flattened to plain text. Text the parser does not recognise yields an
		// empty Optional and changes nothing.
		PARSER.parse(plainText).ifPresent(PartyRoster::apply);
	}

	public static void onDisconnect() {
		// Unlike onServerSwitch, a pending refresh is dropped without failRefresh. Resetting
		// nextDungeonScanAt makes the next tick scan at once.
		cancelRefresh(false);
		nextDungeonScanAt = 0L;
		STATE.disconnect();
	}

	public static void onServerSwitch() {
		cancelRefresh(true);
		nextDungeonScanAt = 0L;
		STATE.serverSwitch();
	}

	public static void tick(Minecraft client) {
		if (DeveloperTestSandbox.isActive()) {
			return;
		}
		long now = System.currentTimeMillis();
		// The window closes on the first tick after its deadline. The names are copied because
		// refreshNames is cleared right after.
		if (acceptingListUntil > 0 && now > acceptingListUntil) {
			acceptingListUntil = 0;
			if (sawRosterHeader) {
				STATE.completeRefresh(Set.copyOf(refreshNames));
			} else {
				STATE.failRefresh();
			}
			refreshNames.clear();
			sawRosterHeader = false;
		}
		if (now >= nextDungeonScanAt) {
			nextDungeonScanAt = now + DUNGEON_SCAN_INTERVAL_MS;
			captureLiveDungeonClasses(client);
		}
	}

	/**
	 * Each event type maps to state calls. Several cases first ensure a party exists containing
	 * the local player, so events that arrive without a preceding PARTY_CREATED still build a
	 * party.
	 */
	private static void apply(PartyMessage event) {
		Minecraft client = Minecraft.getInstance();
		switch (event.type()) {
			case PARTY_CREATED -> STATE.createParty(localName(client), localUuid(client), localDisplayName(client));
			case INCOMING_INVITE -> recordInvite(event.player(), true);
			case OUTGOING_INVITE -> {
				ensurePartyWithLocalPlayer(client);
				recordInvite(event.player(), false);
			}
			case YOU_JOINED -> {
				// Joining someone else's party wipes any previous roster, adds the local player as
				// MEMBER, and records the event's player as leader.
				STATE.reset();
				addLocalPlayer(client, PartyRank.MEMBER);
				addPlayer(event.player());
				STATE.updateLeader(event.player().playerName());
			}
			case MEMBER_JOINED -> {
				ensurePartyWithLocalPlayer(client);
				addPlayer(event.player());
				// A class from a join message is stored only as a planned class with HIGH
				// confidence, while tab-list data in DUNGEON_CLASS sets the active class as
				// CONFIRMED.
				if (event.dungeonClass() != DungeonClass.UNKNOWN) {
					STATE.setPlannedClass(event.player().playerName(), event.dungeonClass(), event.classLevel(), DungeonRoleSource.PARTY_FINDER, RoleConfidence.HIGH);
				}
			}
			case MEMBERS_DISCOVERED -> {
				ensurePartyWithLocalPlayer(client);
				for (PartyPlayer player : event.players()) {
					addPlayer(player);
				}
			}
			case MEMBER_LEFT, MEMBER_KICKED -> {
				// If the local player is the one who left or was kicked, the whole party is
				// cleared instead of removing one entry.
				if (isLocalPlayer(event.player(), client)) {
					STATE.reset();
				} else {
					STATE.removeMember(event.player().playerName());
				}
			}
			case MEMBER_PRESENCE -> {
				// Presence updates only touch players already in the roster and never add new
				// ones.
				if (event.player() != null && STATE.snapshot().member(event.player().playerName()).isPresent()) {
					STATE.markOnline(event.player().playerName(), event.online());
				}
			}
			case LEADER_TRANSFERRED -> {
				ensurePartyWithLocalPlayer(client);
				addPlayer(event.player());
				STATE.updateLeader(event.player().playerName());
				// The secondary player is the former leader.
				if (event.secondaryPlayer() != null) {
					// A message giving a reason means the former leader is gone, not demoted.
					if (PartyMessageParser.cleanFormatting(event.rawMessage()).toLowerCase().contains(" because ")) {
						STATE.removeMember(event.secondaryPlayer().playerName());
					} else {
						STATE.updateRank(event.secondaryPlayer().playerName(), PartyRank.MEMBER);
					}
				}
			}
			case RANK_CHANGED -> {
				addPlayer(event.player());
				STATE.updateRank(event.player().playerName(), event.rank());
			}
			case PARTY_ENDED -> {
				// A "not in a party" reply to a pending list request completes the refresh.
				if (STATE.snapshot().refreshing() && isNoPartyResponse(event.rawMessage())) {
					completeNoPartyRefresh();
				} else {
					// Any other party-ended message drops a pending refresh without marking it
					// failed, then clears the party.
					cancelRefresh(false);
					STATE.reset();
				}
			}
			case PARTY_LIST_HEADER -> {
				// A header counts only while a refresh is pending, so an unrequested list cannot
				// complete a later refresh.
				if (STATE.snapshot().refreshing()) {
					sawRosterHeader = true;
				}
			}
			case PARTY_LIST_MEMBERS -> {
				if (STATE.snapshot().refreshing()) {
					sawRosterHeader = true;
				}
				// Players from a list line are always added, but their names are collected only
				// during a refresh. Rank and online status come from the event and apply to every
				// player on that line.
				for (PartyPlayer player : event.players()) {
					if (STATE.snapshot().refreshing()) {
						refreshNames.add(player.normalizedName());
					}
					addPlayer(player);
					STATE.updateRank(player.playerName(), event.rank());
					STATE.markOnline(player.playerName(), event.online());
				}
			}
			case PARTY_CHAT -> {
				ensurePartyWithLocalPlayer(client);
				addPlayer(event.player());
			}
			case DUNGEON_CLASS -> {
				if (event.player() != null && STATE.snapshot().member(event.player().playerName()).isPresent()) {
					STATE.setActiveClass(event.player().playerName(), event.dungeonClass(), event.classLevel(), RoleConfidence.CONFIRMED);
				}
			}
			// Unrecognised party text is only logged at debug level.
			case UNKNOWN_PARTY_MESSAGE -> SkyLumeClient.LOGGER.debug("Unrecognized party-related message: {}", event.rawMessage());
			default -> {
			}
		}
	}

	/**
	 * Closes the window at once instead of waiting for tick to time it out.
	 */
	private static void completeNoPartyRefresh() {
		acceptingListUntil = 0;
		refreshNames.clear();
		sawRosterHeader = false;
		STATE.completeRefreshNotInParty();
	}

	/**
	 * Clears the refresh bookkeeping. true also asks the state service to fail the refresh, which
	 * onServerSwitch relies on.
	 */
	private static void cancelRefresh(boolean restorePreviousState) {
		acceptingListUntil = 0;
		refreshNames.clear();
		sawRosterHeader = false;
		if (restorePreviousState) {
			STATE.failRefresh();
		}
	}

	private static void ensurePartyWithLocalPlayer(Minecraft client) {
		if (!STATE.snapshot().inParty()) {
			STATE.createParty(localName(client), localUuid(client), localDisplayName(client));
		}
	}

	private static void addLocalPlayer(Minecraft client, PartyRank rank) {
		String name = localName(client);
		STATE.addOrUpdateMember(name, localUuid(client), localDisplayName(client));
		STATE.updateRank(name, rank);
	}

	/**
	 * Invalid names are skipped. The UUID comes from knownUuid, so it may be null for players not
	 * in the tab list.
	 */
	private static void addPlayer(PartyPlayer player) {
		if (player == null || !isPlayerName(player.playerName())) {
			return;
		}
		STATE.addOrUpdateMember(player.playerName(), knownUuid(player.playerName()), player.displayName());
	}

	private static void recordInvite(PartyPlayer player, boolean incoming) {
		if (player == null || !isPlayerName(player.playerName())) {
			return;
		}
		STATE.recordInvite(player.playerName(), player.displayName(), incoming);
	}

	/**
	 * Skipped when there is no connection or no party. A player's tab display name is used when
	 * present, otherwise their profile name.
	 */
	private static void captureLiveDungeonClasses(Minecraft client) {
		if (client.getConnection() == null || !STATE.snapshot().inParty()) {
			return;
		}
		for (PlayerInfo playerInfo : client.getConnection().getListedOnlinePlayers()) {
			Component display = playerInfo.getTabListDisplayName();
			String line = display == null ? playerInfo.getProfile().name() : display.getString();

			PARSER.parseDungeonData(line).ifPresent(PartyRoster::apply);
		}
	}

	/**
	 * A case-insensitive tab-list lookup comes first, then the local player's UUID if the name is
	 * theirs, otherwise null.
	 */
	private static UUID knownUuid(String playerName) {
		Minecraft client = Minecraft.getInstance();
		if (client.getConnection() != null) {
			PlayerInfo info = client.getConnection().getPlayerInfoIgnoreCase(playerName);
			if (info != null) {
				return info.getProfile().id();
			}
		}
		return isLocalName(playerName, client) ? localUuid(client) : null;
	}

	private static boolean isLocalPlayer(PartyPlayer player, Minecraft client) {
		return player != null && isLocalName(player.playerName(), client);
	}

	private static boolean isLocalName(String playerName, Minecraft client) {
		return client.player != null && client.player.getName().getString().equalsIgnoreCase(playerName);
	}

	private static String localName(Minecraft client) {
		// Falls back to the account user name when there is no player entity.
		return client.player == null ? client.getUser().getName() : client.player.getName().getString();
	}

	private static String localDisplayName(Minecraft client) {
		return client.player == null ? localName(client) : client.player.getDisplayName().getString();
	}

	private static UUID localUuid(Minecraft client) {
		return client.player == null ? null : client.player.getUUID();
	}

	private static boolean isPlayerName(String candidate) {
		// Allows 3–16 letters, digits or underscores after trimming. Null is rejected.
		return candidate != null && candidate.trim().matches("[A-Za-z0-9_]{3,16}");
	}

	/**
	 * Matching is done on lowercased text with formatting removed.
	 */
	private static boolean isNoPartyResponse(String message) {
		String clean = PartyMessageParser.cleanFormatting(message).toLowerCase();
		return clean.contains("not currently in a party") || clean.contains("not in a party");
	}

	public enum RefreshRequestResult {
		SENT,
		NO_CONNECTION,
		ALREADY_REFRESHING,
		COOLDOWN
	}

	/**
	 * Thread check and task posting both use the current Minecraft client instance.
	 */
	private static final class MinecraftClientThread implements ClientThreadExecutor {
		@Override
		public boolean isOnClientThread() {
			return Minecraft.getInstance().isSameThread();
		}

		@Override
		public void execute(Runnable task) {
			Minecraft.getInstance().execute(task);
		}
	}
}
