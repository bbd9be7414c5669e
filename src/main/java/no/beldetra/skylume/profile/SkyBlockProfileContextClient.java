/*
 * Tracks which SkyBlock profile the local player is on by merging three sources: profile lines in
 * chat, the same pattern in the tab list, and snapshots pushed by ProfileCoachClientService. Every
 * change goes through the single MACHINE and then through publish. publish logs the change and
 * passes it to listeners only when the machine produced a new revision. tick drives the timing:
 * seeing the sidebar keeps SkyBlock marked as seen, grace windows hold the state through world
 * switches, and maybeTimeout gives up on a stuck resolution. initialize must run so that coach
 * snapshots reach acceptCoachState, while onDisconnect and onWorldChanged reset or suspend the
 * tracked context.
 */
package no.beldetra.skylume.profile;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.SkyLumeClient;
import no.beldetra.skylume.WaypointZoneResolver;
import no.beldetra.skylume.state.StateSubscription;

public final class SkyBlockProfileContextClient {
    /**
     * Captures the name up to an opening parenthesis or the end of the line, case-insensitively;
     * e.g. "You are playing on profile: Apple (Co-op)" yields "Apple " and is trimmed to "Apple".
     * Names are 1 to 32 letters, digits, spaces, underscores or hyphens.
     */
    private static final Pattern PROFILE_MESSAGE = Pattern.compile(
            "(?i)^(?:you are playing on profile|profile)[: ]+([a-z0-9 _-]{1,32})(?:\\s*\\(|$)");
    /**
     * How long after the sidebar was last seen, or a profile was confirmed, the player is still
     * treated as in SkyBlock during world switches.
     */
    private static final Duration WORLD_TRANSITION_GRACE = Duration.ofSeconds(8);
    /**
     * How long a RESOLVING or CHANGING_PROFILE context may sit before maybeTimeout checks the
     * coach status.
     */
    private static final Duration RESOLUTION_TIMEOUT = Duration.ofSeconds(20);
    private static final SkyBlockProfileContextMachine MACHINE = new SkyBlockProfileContextMachine();
    /**
     * Copy-on-write, so a listener can unsubscribe while publish is iterating.
     */
    private static final List<Consumer<SkyBlockProfileContext>> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Zero after disconnect, which makes the grace check in tick fail at once.
     */
    private static volatile long lastSkyBlockSeenMillis;
    /**
     * End of the window in which a RESOLVING context is kept although the sidebar is not visible.
     */
    private static volatile long suspectedSkyBlockUntilMillis;
    /**
     * Together with lastRefreshAttemptMillis this throttles requestAutomaticRefresh; clearing it
     * lets the next request go through at once.
     */
    private static volatile boolean refreshRequested;
    private static volatile long lastRefreshAttemptMillis;
    private static volatile StateSubscription coachSubscription;
    /**
     * Time and name of the profile being left, set by onWorldChanged, so that the old name still
     * reported in the first 1500 ms is not taken as a fresh confirmation.
     */
    private static volatile long worldTransitionAtMillis;
    private static volatile String worldTransitionProfile = "";
    private static volatile SkyBlockProfileContext lastPublished;

    private SkyBlockProfileContextClient() {
    }

    public static void initialize() {
        // A second call keeps the existing coach subscription.
        if (coachSubscription != null) {
            return;
        }
        coachSubscription = ProfileCoachClientService.subscribe(SkyBlockProfileContextClient::acceptCoachState);
    }

    public static SkyBlockProfileContext current() {
        return MACHINE.current();
    }

    public static StateSubscription subscribe(Consumer<SkyBlockProfileContext> listener) {
        LISTENERS.add(listener);
        // A new listener gets the current context right away, even one that was never published.
        listener.accept(current());
        return () -> LISTENERS.remove(listener);
    }

    public static void observe(Component message) {
        if (message == null) {
            return;
        }

        String profileName = profileName(message.getString());
        if (!profileName.isBlank()) {
            confirmServerProfile(profileName);
        }
    }

    private static void confirmServerProfile(String profileName) {
        Minecraft client = Minecraft.getInstance();
        String playerUuid = playerUuid(client);
        SkyBlockProfileContext before = current();
        // Moving from one confirmed profile to another first publishes CHANGING_PROFILE, which
        // drops the old id and mode, and re-arms the refresh throttle.
        if (before.confirmed() && !sameProfile(before.profileName(), profileName)) {
            refreshRequested = false;
            publish(MACHINE.changing(playerUuid, profileName, Instant.now()));
        }

        // For a matching name the machine keeps API confidence, so repeating the chat line for the
        // active profile does not downgrade it.
        publish(MACHINE.confirmServer(playerUuid, profileName, Instant.now()));
        // A confirmed name ends any world transition and restarts the SkyBlock grace window.
        worldTransitionAtMillis = 0L;
        worldTransitionProfile = "";
        lastSkyBlockSeenMillis = System.currentTimeMillis();
        suspectedSkyBlockUntilMillis = lastSkyBlockSeenMillis + WORLD_TRANSITION_GRACE.toMillis();
        // Forces a coach refresh so that data for the new name can arrive through
        // acceptCoachState.
        ProfileCoachClientService.refresh(true);
    }

    public static void tick(Minecraft client) {
        if (client == null) {
            return;
        }

        long nowMillis = System.currentTimeMillis();
        String uuid = playerUuid(client);
        boolean sidebarSkyBlock = WaypointZoneResolver.hasSkyBlockSidebar(client);

        if (sidebarSkyBlock) {
            lastSkyBlockSeenMillis = nowMillis;
            suspectedSkyBlockUntilMillis = nowMillis + WORLD_TRANSITION_GRACE.toMillis();
            SkyBlockProfileContext context = current();
            // Only a context outside SkyBlock moves to RESOLVING here; CHANGING_PROFILE and
            // UNAVAILABLE are left alone.
            if (!context.confirmed() && context.state() == SkyBlockProfileState.NOT_IN_SKYBLOCK) {
                publish(MACHINE.resolving(uuid, Instant.now()));
            }

            // Keeps asking for API data until it confirms, except once the context is unavailable;
            // requestAutomaticRefresh limits this to one request per 6 s.
            if (current().confidence() != SkyBlockProfileContext.Confidence.API_CONFIRMED
                    && current().state() != SkyBlockProfileState.UNAVAILABLE) {
                requestAutomaticRefresh();
            }

            String tabProfile = tabProfileName(client);
            if (!tabProfile.isBlank() && (!current().confirmed() || !sameProfile(current().profileName(), tabProfile))) {
                // Right after a world change the tab list may still show the profile being left:
                // with a change at t=0, the same name seen at t=1000 is skipped and at t=1500 is
                // confirmed.
                boolean stalePreviousProfile = current().state() == SkyBlockProfileState.CHANGING_PROFILE
                        && sameProfile(worldTransitionProfile, tabProfile)
                        && nowMillis - worldTransitionAtMillis < 1500L;
                if (!stalePreviousProfile) {
                    confirmServerProfile(tabProfile);
                }
            }

            // Once the 1500 ms window has passed, replays the latest coach state, which
            // acceptCoachState ignored earlier for the same reason.
            if (current().state() == SkyBlockProfileState.CHANGING_PROFILE
                    && nowMillis - worldTransitionAtMillis >= 1500L) {
                acceptCoachState(ProfileCoachClientService.state());
            }

            maybeTimeout(uuid);
            return;
        }

        // Without the sidebar, any state other than NOT_IN_SKYBLOCK is kept for 8 s after it was
        // last seen, so brief gaps during world loads do not reset the profile.
        boolean transitionGrace = nowMillis - lastSkyBlockSeenMillis <= WORLD_TRANSITION_GRACE.toMillis();
        if (transitionGrace && current().state() != SkyBlockProfileState.NOT_IN_SKYBLOCK) {
            return;
        }

        // Keep resolving while SkyBlock is still suspected, so a later tick can see the sidebar.
        if (nowMillis <= suspectedSkyBlockUntilMillis && current().state() == SkyBlockProfileState.RESOLVING) {
            return;
        }

        // Both windows have passed. If the context is already NOT_IN_SKYBLOCK, the machine keeps
        // the same revision and nothing is republished.
        publish(MACHINE.notInSkyBlock(Instant.now()));
        refreshRequested = false;
    }

    public static void ensureResolution() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null || !isHypixel(client)) {
            return;
        }
        // Without the sidebar, continues only if another source has already moved the context past
        // NOT_IN_SKYBLOCK.
        if (!WaypointZoneResolver.hasSkyBlockSidebar(client)
                && current().state() == SkyBlockProfileState.NOT_IN_SKYBLOCK) {
            return;
        }

        // Extends the suspicion window so that tick keeps RESOLVING while the sidebar is not yet
        // visible.
        suspectedSkyBlockUntilMillis = System.currentTimeMillis() + WORLD_TRANSITION_GRACE.toMillis();
        if (!current().confirmed()) {
            publish(MACHINE.resolving(playerUuid(client), Instant.now()));
        }
        requestAutomaticRefresh();
    }

    /**
     * Clears every timer and the throttle, so the next session starts with no grace window.
     */
    public static void onDisconnect() {
        lastSkyBlockSeenMillis = 0L;
        suspectedSkyBlockUntilMillis = 0L;
        refreshRequested = false;
        lastRefreshAttemptMillis = 0L;
        worldTransitionAtMillis = 0L;
        worldTransitionProfile = "";
        publish(MACHINE.notInSkyBlock(Instant.now()));
    }

    public static void onWorldChanged() {
        SkyBlockProfileContext context = current();
        if (!context.confirmed()) {
            return;
        }

        worldTransitionAtMillis = System.currentTimeMillis();
        worldTransitionProfile = context.profileName();
        // The name is the same, so the machine keeps the profile id and mode but drops confidence
        // to NONE.
        publish(MACHINE.changing(context.playerUuid(), context.profileName(), Instant.now()));
        refreshRequested = false;
    }

    private static void requestAutomaticRefresh() {
        long now = System.currentTimeMillis();
        // Example: a request at t=0 sets the flag, calls at t=4000 return early, and a call at
        // t=6000 refreshes again.
        if (refreshRequested && now - lastRefreshAttemptMillis < 6000L) {
            return;
        }
        refreshRequested = true;
        lastRefreshAttemptMillis = now;
        ProfileCoachClientService.refresh(true);
    }

    private static void acceptCoachState(ProfileCoachClientService.State coach) {
        // Cached snapshots and statuses other than READY or PARTIAL never change the context.
        if (coach == null || coach.snapshot() == null || coach.fromCache()) {
            return;
        }
        if (coach.status() != ProfileCoachClientService.Status.READY
                && coach.status() != ProfileCoachClientService.Status.PARTIAL) {
            return;
        }

        ProfileSnapshot snapshot = coach.snapshot();
        SkyBlockProfileContext before = current();
        // Mirrors the tab-list check in tick: a response for the profile being left is ignored
        // within 1500 ms of a world change.
        if (before.state() == SkyBlockProfileState.CHANGING_PROFILE
                && sameProfile(worldTransitionProfile, snapshot.profileName())
                && System.currentTimeMillis() - worldTransitionAtMillis < 1500L) {
            return;
        }

        String tabProfile = tabProfileName(Minecraft.getInstance());
        // The live tab list wins over the API, so a snapshot for another name is dropped.
        if (!tabProfile.isBlank() && !sameProfile(tabProfile, snapshot.profileName())) {
            SkyLumeClient.LOGGER.debug("Ignored profile response for {} because the live tab list reports {}",
                    snapshot.profileName(), tabProfile);
            return;
        }

        if (before.confirmed()
                && before.confidence() == SkyBlockProfileContext.Confidence.SERVER_CONFIRMED
                && !before.profileName().isBlank()
                && !sameProfile(before.profileName(), snapshot.profileName())) {
            // Never bind a response for another profile to the server-observed profile.
            SkyLumeClient.LOGGER.debug("Ignored stale profile response for {} while {} is active",
                    snapshot.profileName(), before.profileName());
            // Clearing the throttle lets the next tick ask again for the right profile.
            refreshRequested = false;
            return;
        }

        // A different profile id while confirmed goes through CHANGING_PROFILE first, so listeners
        // see the switch before the new confirmation.
        if (before.confirmed() && !before.profileId().isBlank()
                && !before.profileId().equalsIgnoreCase(snapshot.profileId())) {
            publish(MACHINE.changing(snapshot.minecraftUuid(), snapshot.profileName(), Instant.now()));
        }

        publish(MACHINE.confirmApi(snapshot, Instant.now()));
        worldTransitionAtMillis = 0L;
        worldTransitionProfile = "";
    }

    private static void maybeTimeout(String uuid) {
        SkyBlockProfileContext context = current();
        if (context.state() != SkyBlockProfileState.RESOLVING
                && context.state() != SkyBlockProfileState.CHANGING_PROFILE) {
            return;
        }
        // Waits until 20 s after changedAt. Before then, or when the coach is neither in ERROR nor
        // PROVIDER_UNAVAILABLE, the context is left as it is.
        if (context.changedAt().plus(RESOLUTION_TIMEOUT).isAfter(Instant.now())) {
            return;
        }

        ProfileCoachClientService.Status status = ProfileCoachClientService.state().status();
        if (status == ProfileCoachClientService.Status.ERROR
                || status == ProfileCoachClientService.Status.PROVIDER_UNAVAILABLE) {
            publish(MACHINE.unavailable(uuid, Instant.now()));
        }
    }

    private static void publish(SkyBlockProfileContext next) {
        if (next == null) {
            return;
        }
        SkyBlockProfileContext previous = lastPublished;
        // The machine returns the same instance with the same revision when nothing changed, so
        // repeats stop here. The first publish always passes because lastPublished starts null.
        if (previous != null && previous.revision() == next.revision()) {
            return;
        }
        lastPublished = next;
        SkyLumeClient.LOGGER.info(
                "SkyBlock profile context: state={}, profileId={}, profileName={}, source={}",
                next.state(), redact(next.profileId()), next.profileName(), next.confidence());
        for (Consumer<SkyBlockProfileContext> listener : LISTENERS) {
            listener.accept(next);
        }
    }

    private static boolean isHypixel(Minecraft client) {
        if (client.hasSingleplayerServer()) {
            return false;
        }
        ServerData server = client.getCurrentServer();
        // Matches when the server address contains the checked name, ignoring case.
        return server != null && server.ip != null && server.ip.toLowerCase(Locale.ROOT).contains("hypixel");
    }

    private static String playerUuid(Minecraft client) {
        return client != null && client.player != null ? client.player.getUUID().toString() : "";
    }

    /**
     * Both sides pass through SkyBlockProfileContext.normalizeToken before comparing.
     */
    private static boolean sameProfile(String left, String right) {
        return SkyBlockProfileContext.normalizeToken(left)
                .equals(SkyBlockProfileContext.normalizeToken(right));
    }

    private static String tabProfileName(Minecraft client) {
        if (client == null || client.getConnection() == null) {
            return "";
        }
        // Returns the first listed entry whose display name matches PROFILE_MESSAGE, using the
        // account name when there is no display name.
        for (PlayerInfo playerInfo : client.getConnection().getListedOnlinePlayers()) {
            Component display = playerInfo.getTabListDisplayName();
            String line = display == null ? playerInfo.getProfile().name() : display.getString();
            String profile = profileName(line);
            if (!profile.isBlank()) {
                return profile;
            }
        }
        return "";
    }

    private static String profileName(String line) {
        // Collapses whitespace runs to one space and trims before matching; null gives an empty
        // result.
        String plain = line == null ? "" : line.replaceAll("\\s+", " ").trim();
        Matcher matcher = PROFILE_MESSAGE.matcher(plain);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    private static String redact(String value) {
        if (value == null || value.isBlank()) {
            return "-";
        }
        // Keeps the first 8 characters, so a 32-character id logs as its first 8 plus an ellipsis;
        // a blank value logs as a hyphen.
        return value.length() <= 8 ? value : value.substring(0, 8) + "…";
    }
}
