/*
 * Keeps one shared profile-coach state and pushes each new value to every subscribed listener.
 * refresh reads the player's UUID, the current SkyBlock profile and local accessory progress, and
 * republishes any cached payload at once. It then starts a fetch on a single daemon worker thread
 * unless a request is running, the cache is fresh and the refresh is not forced, no provider is
 * available, or the cooldown has not passed. The worker normalizes the payload, writes it to the
 * cache, builds recommendations and hands the result to the client thread through complete, which
 * drops it if the generation counter has moved on. initialize loads the cache that refresh later
 * reads.
 */
package no.beldetra.skylume.profile;

import java.time.Duration;
import java.time.Instant;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.SkyLumeClient;
import no.beldetra.skylume.accessories.AccessoryCatalogService;
import no.beldetra.skylume.accessories.AccessoryDefinition;
import no.beldetra.skylume.accessories.AccessoryPlannerStore;
import no.beldetra.skylume.accessories.AccessoryProfileIdentity;
import no.beldetra.skylume.accessories.OwnedAccessory;
import no.beldetra.skylume.state.StateSubscription;

/** Owns automatic Hypixel profile lookup, normalization, caching, and screen state. */
public final class ProfileCoachClientService {
    /**
     * Minimum gap between two started fetches, measured from lastRequest; forced refreshes are
     * held to it too.
     */
    private static final Duration REFRESH_COOLDOWN = Duration.ofSeconds(5);
    private static final ProfileRecommendationEngine ENGINE = new ProfileRecommendationEngine();
    private static final HypixelProfileNormalizer NORMALIZER = new HypixelProfileNormalizer();
    private static final List<ProfileDataProvider> PROVIDERS = List.of(new SkyblockerProfileDataProvider());
    /**
     * One thread, so fetches run one at a time in submission order; daemon so it does not keep the
     * JVM alive at exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SkyLume-Profile-Coach");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Copy-on-write lets publish iterate while a listener subscribes or unsubscribes from inside a
     * callback, without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<Consumer<State>> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Each started fetch takes a new value and onDisconnect bumps it, so complete can tell whether
     * a result still belongs to the current request.
     */
    private static final AtomicLong GENERATION = new AtomicLong();
    /**
     * Volatile so the worker's error paths read the most recently published state.
     */
    private static volatile State state = State.empty();
    /**
     * EPOCH so the first refresh is never blocked by the cooldown.
     */
    private static volatile Instant lastRequest = Instant.EPOCH;

    private ProfileCoachClientService() {
    }
    /**
     * Set when a fetch starts and cleared by complete or onDisconnect; while set, even forced
     * refreshes return early.
     */
    private static volatile boolean requestRunning;

    public static void initialize() {
        LegacyProfileCredentialCleanup.run();
        ProfileCoachCache.load();
    }

    public static State state() {
        return state;
    }

    /**
     * The listener receives the current state immediately, before this returns; closing the
     * returned subscription removes it.
     */
    public static StateSubscription subscribe(Consumer<State> listener) {
        LISTENERS.add(listener);
        listener.accept(state);
        return () -> LISTENERS.remove(listener);
    }

    public static void observe(Component message) {
        SkyBlockProfileContextClient.observe(message);
    }

    /**
     * Example: with a fresh cache entry and force false, the cached snapshot is published as
     * CACHE_ONLY and no fetch starts. With force true but the last request only 3 s ago, the cache
     * is still shown and the call stops at the cooldown.
     */
    public static void refresh(boolean force) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            publish(new State(Status.ERROR, null, List.of(), "Join a server before loading a profile.",
                    false, Instant.EPOCH, ""));
            return;
        }
        // Dashless form; the same string is sent to the provider and used as the cache key.
        String uuid = client.player.getUUID().toString().replace("-", "");
        String preferredProfile = AccessoryProfileIdentity.current().skyBlockProfile();
        // Captured on the calling thread so the worker normalizes with the progress as it was when
        // the request was made.
        ProfileSnapshot.AccessoryProgress accessoryProgress = localAccessoryProgress();
        ProfileCoachCache.Entry cached = ProfileCoachCache.latest(uuid).orElse(null);
        if (cached != null) {
            // Cached data is shown before any fetch, so the screen has something to draw while
            // loading.
            useCached(cached, preferredProfile, accessoryProgress);
        }
        Instant now = Instant.now();
        // Reads as requestRunning || (!force && cached != null && cached.fresh()), so a missing or
        // stale cache always falls through.
        if (requestRunning || !force && cached != null && cached.fresh()) {
            return;
        }
        ProfileDataProvider provider = automaticProvider();
        if (provider == null) {
            State current = state;
            // Only status and message change; the previous snapshot, recommendations and source
            // stay visible.
            publish(new State(Status.PROVIDER_UNAVAILABLE, current.snapshot(), current.recommendations(),
                    "Automatic profile loading is unavailable. Cached data remains available.",
                    current.fromCache(), current.updatedAt(), current.dataSource()));
            return;
        }
        if (lastRequest.plus(REFRESH_COOLDOWN).isAfter(now)) {
            // The wait message is published only when there is nothing to show; otherwise the
            // cooldown is silent.
            if (state.snapshot() == null) {
                publish(new State(Status.ERROR, null, List.of(),
                        "Please wait a few seconds before refreshing again.",
                        false, Instant.EPOCH, provider.displayName()));
            }
            return;
        }
        // Recorded before submitting, so repeated clicks within the cooldown are rejected even if
        // the fetch has not started.
        lastRequest = now;
        requestRunning = true;
        long generation = GENERATION.incrementAndGet();
        // LOADING carries the old snapshot forward; the screen disables its refresh button on this
        // status.
        publish(new State(Status.LOADING, state.snapshot(), state.recommendations(),
                "Refreshing profile automatically...", state.fromCache(), state.updatedAt(),
                provider.displayName()));
        EXECUTOR.execute(() -> fetch(generation, uuid, preferredProfile, provider, accessoryProgress));
    }

    /**
     * Bumping the generation discards any in-flight result; clearing requestRunning lets a new
     * refresh start at once, queued behind the old one on the worker.
     */
    public static void onDisconnect() {
        GENERATION.incrementAndGet();
        requestRunning = false;
        publish(State.empty());
    }

    /**
     * Runs on the worker thread. The cache is written before complete, so a fetched payload is
     * stored even when its state is later dropped as stale.
     */
    private static void fetch(long generation, String uuid, String preferredProfile,
                              ProfileDataProvider provider, ProfileSnapshot.AccessoryProgress accessoryProgress) {
        try {
            ProfileDataProvider.FetchResult result = provider.fetch(uuid);
            ProfileSnapshot snapshot = NORMALIZER.normalize(result.payload(), uuid, preferredProfile,
                    accessoryProgress, result.fetchedAt());
            ProfileCoachCache.put(uuid, snapshot.profileName(), result.payload(), result.fetchedAt());
            complete(generation, new State(status(snapshot), snapshot, ENGINE.recommend(snapshot),
                    message(snapshot), false, result.fetchedAt(), result.source()));
        } catch (ProfileDataProvider.ProfileDataException | IllegalArgumentException exception) {
            SkyLumeClient.LOGGER.debug("Profile Coach refresh failed: {}", exception.getMessage());
            // Read at failure time; the state published by complete keeps this snapshot, message
            // aside.
            State current = state;
            complete(generation, new State(Status.ERROR, current.snapshot(), current.recommendations(),
                    exception.getMessage(), current.fromCache(),
                    current.updatedAt(), current.dataSource()));
        } catch (RuntimeException exception) {
            SkyLumeClient.LOGGER.debug("Profile Coach refresh failed unexpectedly", exception);
            State current = state;
            complete(generation, new State(Status.ERROR, current.snapshot(), current.recommendations(),
                    "Profile data could not be loaded.", current.fromCache(),
                    current.updatedAt(), current.dataSource()));
        }
    }

    /**
     * Posts to the client thread. A stale result leaves requestRunning alone, since onDisconnect
     * already cleared it.
     */
    private static void complete(long generation, State next) {
        Minecraft.getInstance().execute(() -> {
            if (GENERATION.get() != generation) {
                return;
            }
            requestRunning = false;
            publish(next);
        });
    }

    /**
     * Uses the same normalizer as fresh fetches, with the current preferred profile and accessory
     * progress. An entry that makes it throw IllegalArgumentException is skipped and the state is
     * left as it was.
     */
    private static void useCached(ProfileCoachCache.Entry cached, String preferredProfile,
                                  ProfileSnapshot.AccessoryProgress accessoryProgress) {
        try {
            ProfileSnapshot snapshot = NORMALIZER.normalize(cached.payload(), cached.minecraftUuid(), preferredProfile,
                    accessoryProgress, cached.fetchedAt());
            publish(new State(Status.CACHE_ONLY, snapshot, ENGINE.recommend(snapshot),
                    "Showing cached profile data.", true, cached.fetchedAt(), "SkyLume local cache"));
        } catch (IllegalArgumentException exception) {
            SkyLumeClient.LOGGER.debug("Ignored an unusable Profile Coach cache entry: {}", exception.getMessage());
        }
    }

    /**
     * Counts distinct families among owned accessories that the catalog marks valid for normal
     * magical power. Example: owned A, B, C where A and B share family F and C is not in the
     * catalog gives 1. It returns EMPTY when the owned snapshot is partial, reports no pages, or
     * the catalog is empty.
     */
    private static ProfileSnapshot.AccessoryProgress localAccessoryProgress() {
        AccessoryPlannerStore.Snapshot owned = AccessoryPlannerStore.instance()
                .snapshot(AccessoryProfileIdentity.current());
        if (owned.partial() || owned.advertisedPages() <= 0) {
            return ProfileSnapshot.AccessoryProgress.EMPTY;
        }
        Map<String, AccessoryDefinition> definitions = AccessoryCatalogService.snapshot().definitions();
        if (definitions.isEmpty()) {
            return ProfileSnapshot.AccessoryProgress.EMPTY;
        }
        long families = owned.owned().stream()
                .map(OwnedAccessory::id)
                .map(definitions::get)
                .filter(definition -> definition != null && definition.validForNormalMagicalPower())
                .map(AccessoryDefinition::family)
                .distinct()
                .count();
        // Clamped before the cast so a huge count cannot wrap; true marks the progress as known.
        return new ProfileSnapshot.AccessoryProgress((int) Math.min(Integer.MAX_VALUE, families), true);
    }

    private static Status status(ProfileSnapshot snapshot) {
        // Example: a snapshot with 3 available sections is PARTIAL, one with 4 or more is READY.
        return snapshot.availableSections().size() < 4 ? Status.PARTIAL : Status.READY;
    }

    private static String message(ProfileSnapshot snapshot) {
        return status(snapshot) == Status.PARTIAL
                ? "Hypixel returned partial profile data. Recommendations only use available sections."
                : "Profile data refreshed successfully.";
    }

    /**
     * Returns the first provider whose available() is true, or null when none is. A provider that
     * throws, including a LinkageError such as NoClassDefFoundError, is logged and passed over.
     */
    private static ProfileDataProvider automaticProvider() {
        for (ProfileDataProvider provider : PROVIDERS) {
            try {
                if (provider.available()) {
                    return provider;
                }
            } catch (RuntimeException | LinkageError exception) {
                SkyLumeClient.LOGGER.debug("Profile provider {} is unavailable: {}", provider.id(), exception.getMessage());
            }
        }
        return null;
    }

    /**
     * State is assigned before listeners run, so a listener calling state() sees the new value.
     * Listeners run on whichever thread calls publish.
     */
    private static void publish(State next) {
        state = next;
        for (Consumer<State> listener : LISTENERS) {
            listener.accept(next);
        }
    }

    public enum Status {
        IDLE,
        PROVIDER_UNAVAILABLE,
        LOADING,
        READY,
        PARTIAL,
        CACHE_ONLY,
        ERROR
    }

    public record State(Status status, ProfileSnapshot snapshot, List<ProfileRecommendation> recommendations,
                        String message, boolean fromCache, Instant updatedAt, String dataSource) {
        /**
         * Nulls become defaults, except snapshot, which stays null to mean "no data".
         * Recommendations are copied into an immutable list.
         */
        public State {
            status = status == null ? Status.IDLE : status;
            recommendations = recommendations == null ? List.of() : List.copyOf(recommendations);
            message = message == null ? "" : message;
            updatedAt = updatedAt == null ? Instant.EPOCH : updatedAt;
            dataSource = dataSource == null ? "" : dataSource;
        }

        public static State empty() {
            return new State(Status.IDLE, null, List.of(),
                    "Profile data has not been loaded yet.", false, Instant.EPOCH, "");
        }

        /**
         * Returns an empty set when there is no snapshot. NET_WORTH and ACCESSORIES are never
         * reported as missing, even when absent.
         */
        public Set<ProfileSnapshot.DataSection> missingSections() {
            if (snapshot == null) {
                return Set.of();
            }
            Set<ProfileSnapshot.DataSection> missing = EnumSet.allOf(ProfileSnapshot.DataSection.class);
            missing.remove(ProfileSnapshot.DataSection.NET_WORTH);
            missing.remove(ProfileSnapshot.DataSection.ACCESSORIES);
            missing.removeAll(snapshot.availableSections());
            return Set.copyOf(missing);
        }
    }
}
