/*
 * Turns party-chat lines into automated actions. Each message is parsed first as party chat and
 * then as a command. Downtime commands go to a shared queue, while every other command must pass
 * roster, online, self-trigger, trust, per-type toggle and cooldown checks before execute sends a
 * server command. Queued downtime requests are kept until a lifecycle message marks a finished
 * dungeon run; they are then summarised in one toast and cleared. Cooldown timestamps and the
 * downtime queue are static state shared by all calls, and resetTransient clears both.
 */
package no.beldetra.skylume;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.party.PartyChatLine;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.party.PartyMessageParser;
import no.beldetra.skylume.party.PartyRank;
import no.beldetra.skylume.partycommands.DowntimeRequest;
import no.beldetra.skylume.partycommands.DowntimeRequestState;
import no.beldetra.skylume.partycommands.DungeonInstanceCommand;
import no.beldetra.skylume.partycommands.PartyChatCommand;
import no.beldetra.skylume.partycommands.PartyChatCommandParser;
import no.beldetra.skylume.partycommands.PartyCommandTrust;
import no.beldetra.skylume.partycommands.PartyCommandType;

/**
 * Client-side automation for party-chat commands. Trust checks, cooldowns and
 * downtime state are handled here.
 */
public final class PartyCommandsClientService {
    private static final PartyMessageParser PARTY_PARSER = new PartyMessageParser();
    private static final PartyChatCommandParser COMMAND_PARSER = new PartyChatCommandParser();
    private static final DowntimeRequestState DOWNTIME = new DowntimeRequestState();
    /**
     * Last send time in epoch milliseconds for each command type. It is written only after a
     * command is actually sent, so refused or skipped commands never start a cooldown.
     */
    private static final EnumMap<PartyCommandType, Long> LAST_EXECUTION = new EnumMap<>(PartyCommandType.class);
    /**
     * One toast id used for every toast this service shows.
     */
    private static final SystemToast.SystemToastId PARTY_COMMAND_TOAST = new SystemToast.SystemToastId(7_000L);

    private PartyCommandsClientService() {
    }

    /** Processes one chat message. Non-party messages are ignored immediately. */
    public static void observePartyMessage(Component original, boolean overlay) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // Overlay messages and a disabled feature stop processing before any parsing; settings are
        // read fresh for each message.
        if (original == null || overlay || !settings.partyCommandsEnabled) return;
        Optional<PartyChatLine> parsedLine = PARTY_PARSER.parsePartyChat(original.getString());
        if (parsedLine.isEmpty()) return;
        PartyChatLine line = parsedLine.get();
        Optional<PartyChatCommand> parsedCommand = COMMAND_PARSER.parse(line.body());
        if (parsedCommand.isEmpty()) return;
        PartyChatCommand command = parsedCommand.get();
        // Downtime commands are routed before the roster lookup, so they need neither an online
        // roster entry nor a trusted rank, and they have no cooldown.
        if (command.type() == PartyCommandType.DOWNTIME || command.type() == PartyCommandType.CLEAR_DOWNTIME) {
            handleDowntime(line, command, settings);
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // The speaker must be a party member who is online; a name missing from the roster
        // snapshot ends processing silently.
        Optional<PartyMember> requester = PartyRoster.stateService().snapshot().member(line.speaker().playerName());
        if (requester.isEmpty() || !requester.get().online()) return;
        boolean self = isLocalPlayer(client, requester.get());
        if (self && !settings.partyCommandAllowSelfTrigger) return;
        // Only the trust refusal produces a toast; disabled types and cooldowns are dropped
        // without a notice.
        if (!PartyCommandTrust.fromConfig(settings.partyCommandTrust).allows(requester.get().partyRank())) {
            if (settings.partyCommandShowNotices) showToast("Party command ignored", requester.get().playerName()
                    + " is outside the configured trust level.");
            return;
        }
        // Example: with a 5 second cooldown, a warp sent at t=10000 ms blocks another warp until
        // t=15000 ms, but it does not block a TPS request.
        if (!isEnabled(command.type(), settings) || onCooldown(command.type(), settings)) return;
        execute(client, requester.get(), command, settings);
    }

    /** Announces and clears queued downtime requests once a dungeon run finishes. */
    public static void observeLifecycleMessage(Component message) {
        // Returns early while nothing is queued, so ordinary chat costs one emptiness check.
        if (message == null || DOWNTIME.isEmpty()) return;
        String clean = PartyMessageParser.cleanFormatting(message.getString());
        if (!isDungeonRunFinished(clean)) return;
        List<DowntimeRequest> requests = DOWNTIME.snapshot();
        // Joins requests as name: reason pairs, e.g. two entries give "P1: food, P2: afk"; the
        // fallback text appears only if the snapshot is empty.
        String summary = requests.stream()
                .map(request -> request.playerName() + ": " + request.reason())
                .reduce((left, right) -> left + ", " + right)
                .orElse("Downtime requested");
        showToast("Players need downtime", trim(summary, 150));
        // Clearing after the toast means a given batch of requests is announced once.
        DOWNTIME.clear();
    }

    public static List<DowntimeRequest> downtimeRequests() { return DOWNTIME.snapshot(); }
    /**
     * Clears the downtime queue and all cooldowns, so every command type becomes usable at once.
     */
    public static void resetTransient() { DOWNTIME.clear(); LAST_EXECUTION.clear(); }

    private static void handleDowntime(PartyChatLine line, PartyChatCommand command, SkyLumeSettings settings) {
        // The downtime toggle is checked here because these commands bypass isEnabled in
        // observePartyMessage.
        if (!settings.partyCommandDowntimeEnabled) return;
        String playerName = line.speaker().playerName();
        if (command.type() == PartyCommandType.CLEAR_DOWNTIME) {
            // A toast appears only when the speaker had a request to remove.
            if (DOWNTIME.remove(playerName) && settings.partyCommandShowNotices) showToast("Downtime cleared", playerName + " removed their downtime request.");
            return;
        }
        if (DOWNTIME.request(playerName, command.argument(), System.currentTimeMillis()) && settings.partyCommandShowNotices) {
            // Looks up the stored entry by the speaker's normalized name, so the toast shows the
            // name and reason as stored; orElseThrow throws if no matching entry is found.
            DowntimeRequest request = DOWNTIME.snapshot().stream()
                    .filter(candidate -> candidate.normalizedName().equals(line.speaker().normalizedName()))
                    .findFirst().orElseThrow();
            showToast("Downtime requested", request.playerName() + ": " + request.reason());
        }
    }

    private static void execute(Minecraft client, PartyMember requester, PartyChatCommand command, SkyLumeSettings settings) {
        // Without a server connection, nothing is sent and no cooldown is recorded.
        if (client.getConnection() == null) return;
        // If the local player is missing from the roster, the rank is null, which compares unequal
        // to LEADER, so leader-only commands are skipped.
        boolean localLeader = localRank(client) == PartyRank.LEADER;
        String serverCommand;
        String notice;
        // Transfer, warp, all-invite and dungeon floors need the local player to lead the party.
        // Ping and TPS only post to party chat, so any member can answer them.
        switch (command.type()) {
            case PARTY_TRANSFER -> {
                if (!localLeader) return;
                serverCommand = "party transfer " + requester.playerName();
                notice = "Transferred the party to " + requester.playerName();
            }
            case PARTY_WARP -> {
                if (!localLeader) return;
                serverCommand = "party warp"; notice = "Party warp requested by " + requester.playerName();
            }
            case ALL_INVITE -> {
                if (!localLeader) return;
                serverCommand = "party settings allinvite"; notice = "All Invite requested by " + requester.playerName();
            }
            case DUNGEON_FLOOR, MASTER_DUNGEON_FLOOR -> {
                if (!localLeader) return;
                boolean masterMode = command.type() == PartyCommandType.MASTER_DUNGEON_FLOOR;
                serverCommand = DungeonInstanceCommand.command(masterMode, command.floor());
                // Example: MASTER_DUNGEON_FLOOR with floor 7 gives the notice "Opening M7 for"
                // followed by the requester's name.
                notice = "Opening " + (masterMode ? "M" : "F") + command.floor() + " for " + requester.playerName();
            }
            case PING -> { serverCommand = "party chat Current Ping: " + NetworkStatsTracker.pingText(); notice = "Shared current ping"; }
            case TPS -> { serverCommand = "party chat Current TPS: " + NetworkStatsTracker.tpsText(); notice = "Shared current TPS"; }
            // Downtime types land here, but observePartyMessage routes them elsewhere before
            // calling execute.
            default -> { return; }
        }
        // Sent as a command without a leading slash, so the strings above carry none.
        client.getConnection().sendCommand(serverCommand);
        LAST_EXECUTION.put(command.type(), System.currentTimeMillis());
        if (settings.partyCommandShowNotices) SkyLumeClient.showOverlay(client, Component.literal(notice + "."));
    }

    private static boolean isEnabled(PartyCommandType type, SkyLumeSettings settings) {
        // Exhaustive switch over the command types with no default, so a new enum constant fails
        // compilation here until it is given a setting.
        return switch (type) {
            case PARTY_TRANSFER -> settings.partyCommandTransferEnabled;
            case PARTY_WARP -> settings.partyCommandWarpEnabled;
            case ALL_INVITE -> settings.partyCommandAllInviteEnabled;
            case DUNGEON_FLOOR, MASTER_DUNGEON_FLOOR -> settings.partyCommandDungeonEnabled;
            case PING -> settings.partyCommandPingEnabled;
            case TPS -> settings.partyCommandTpsEnabled;
            case DOWNTIME, CLEAR_DOWNTIME -> settings.partyCommandDowntimeEnabled;
        };
    }

    private static boolean onCooldown(PartyCommandType type, SkyLumeSettings settings) {
        // A type that has never run defaults to 0, so the elapsed time is the whole epoch time and
        // the check passes for any realistic cooldown.
        long previous = LAST_EXECUTION.getOrDefault(type, 0L);
        // Seconds are turned into milliseconds with a long multiply, e.g. 3 s becomes 3000 ms.
        return System.currentTimeMillis() - previous < settings.partyCommandCooldownSeconds * 1_000L;
    }

    private static PartyRank localRank(Minecraft client) {
        // Falls back to the account name before a player entity exists.
        String localName = client.player == null ? client.getUser().getName() : client.player.getName().getString();
        return PartyRoster.stateService().snapshot().member(localName).map(PartyMember::partyRank).orElse(null);
    }

    private static boolean isLocalPlayer(Minecraft client, PartyMember member) {
        String localName = client.player == null ? client.getUser().getName() : client.player.getName().getString();
        // Case-insensitive, so a roster name that differs only in capitalisation still counts as
        // the local player.
        return member.playerName().equalsIgnoreCase(localName);
    }

    private static boolean isDungeonRunFinished(String clean) {
        String normalized = clean.toLowerCase(Locale.ROOT);
        // The caller has already stripped formatting and this method lowercases the text, so these
        // two phrases match regardless of color codes or case.
        return normalized.contains("> extra stats <") || normalized.contains("good job everyone. a hard fought battle");
    }

    private static void showToast(String title, String message) {
        Minecraft client = Minecraft.getInstance();
        // The toast is queued onto the client thread through execute, so the toast manager is only
        // touched there.
        client.execute(() -> SystemToast.add(client.getToastManager(), PARTY_COMMAND_TOAST,
                Component.literal(title), Component.literal(trim(message, 150))));
    }

    private static String trim(String text, int maximum) {
        if (text == null) return "";
        // Text over the limit keeps maximum-1 characters plus an ellipsis, e.g. 200 characters
        // with maximum 150 become 149 characters and "…", exactly 150.
        return text.length() <= maximum ? text : text.substring(0, maximum - 1) + "…";
    }
}
