/*
 * Keeps a local carry ledger and connects the client to the carry session, detection and
 * trade-matching services. load reads the JSON ledger, repairs it, restores the session from it
 * and registers each listener once. After that, session changes are copied back into the ledger
 * and a save is scheduled. Chat lines, dungeon results, ticks and trades feed in through static
 * hooks, and an armed carry becomes one history entry per player when a completion is seen. Saves
 * are debounced and written by tick, disconnect or sandbox entry. While the developer sandbox is
 * active, session updates are not copied into the ledger, and tick neither observes nor saves.
 */
package no.beldetra.skylume;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.carry.CarryDetectionDecision;
import no.beldetra.skylume.carry.CarryDetectionService;
import no.beldetra.skylume.carry.CarrySession;
import no.beldetra.skylume.carry.CarrySessionService;
import no.beldetra.skylume.carry.CarryTradeMatcher;
import no.beldetra.skylume.carry.DetectionConfidence;
import no.beldetra.skylume.carry.TradeMatchProposal;
import no.beldetra.skylume.carry.TradeObservation;
import no.beldetra.skylume.dungeon.DungeonState;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.state.ClientThreadExecutor;

/** Persists local carry history and keeps it synchronized with the carry session. */
public final class CarryTracker {
    /**
     * Pretty printing keeps carries.json readable; the same instance both reads and writes the
     * ledger.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = SkyLumeConfigFiles.file("carries.json", "oh-carries.json");
    /**
     * DETECTION is built over SESSION, and PASSIVE_OBSERVER over DETECTION, so construction must
     * follow this order.
     */
    private static final CarrySessionService SESSION = new CarrySessionService(new MinecraftClientThread());
    private static final CarryDetectionService DETECTION = new CarryDetectionService(SESSION);
    private static final SlayerCarryClientObserver PASSIVE_OBSERVER = new SlayerCarryClientObserver(DETECTION);
    private static final CarryTradeMatcher TRADE_MATCHER = new CarryTradeMatcher();
    /**
     * Completed trades seen by this observer come back through onCompletedTrade, which may set
     * pendingTradeProposal.
     */
    private static final CarryTradeClientObserver TRADE_OBSERVER = new CarryTradeClientObserver(CarryTracker::onCompletedTrade);
    /**
     * Carry and trade notices use separate toast ids; the argument is the display time in
     * milliseconds.
     */
    private static final SystemToast.SystemToastId CARRY_TOAST = new SystemToast.SystemToastId(8_000L);
    private static final SystemToast.SystemToastId TRADE_TOAST = new SystemToast.SystemToastId(10_000L);
    /**
     * save() only schedules a write; the write happens at the first tick at least this long later,
     * so a burst of changes costs one write.
     */
    private static final long SAVE_DEBOUNCE_MILLIS = 250L;

    /**
     * In-memory ledger, replaced whole by load and written whole by flushSave.
     */
    private static CarryData data = new CarryData();
    /**
     * The latest trade proposal awaiting confirmTrade or ignorePendingTrade; a newer matching
     * trade replaces it, and a disconnect or world change clears it.
     */
    private static TradeMatchProposal pendingTradeProposal;
    /**
     * These three flags make each subscription happen once, even if load is called again.
     */
    private static boolean listenerRegistered;
    private static boolean detectionListenerRegistered;
    private static boolean presenceListenerRegistered;
    /**
     * True only while SESSION.restore runs, so the persistence listener mirrors the restored
     * snapshot without scheduling a save for data that was just read.
     */
    private static boolean restoring;
    private static boolean developerSandboxActive;
    /**
     * savePending and saveDueAt form the debounce state that flushSave reads.
     */
    private static boolean savePending;
    private static long saveDueAt;

    private CarryTracker() {}

    public static void load() {
        CarryHistoryStore.load();
        // A missing file leaves the default empty ledger; a read or parse failure is logged and
        // the current data is kept.
        if (Files.exists(FILE)) try {
            CarryData loaded = GSON.fromJson(Files.readString(FILE), CarryData.class);
            // Gson returns null for empty input, so only a real object replaces data, and
            // normalize then repairs it.
            if (loaded != null) {
                data = loaded;
                normalize();
            }
        }
        catch (IOException | RuntimeException exception) { SkyLumeClient.LOGGER.warn("Could not read SkyLume carry ledger", exception); }
        restoring = true;
        SESSION.restore(data.session);
        restoring = false;
        // History is synchronized explicitly here because on the first load the persistence
        // listener is registered only afterwards.
        CarryHistoryStore.synchronize(SESSION.snapshot());
        registerSessionPersistence();
        registerDetectionNotifications();
        registerRosterPresence();
    }

    public static CarrySessionService sessionService() { return SESSION; }
    public static CarryDetectionService detectionService() { return DETECTION; }

    static void beginDeveloperSandbox() {
        if (developerSandboxActive) return;
        // Pending ledger changes are written before the sandbox starts, because tick skips
        // flushing while it is active.
        flushSave(true);
        developerSandboxActive = true;
    }

    static void endDeveloperSandbox(CarrySession restored) {
        if (!developerSandboxActive) return;
        // The restored session is applied with the flag set, so the persistence listener, if it
        // runs, schedules no save.
        restoring = true;
        SESSION.restore(restored);
        restoring = false;
        developerSandboxActive = false;
        // The ledger takes the restored snapshot directly, and any save scheduled during the
        // sandbox is dropped.
        data.session = SESSION.snapshot();
        savePending = false;
    }

    public static boolean isDeveloperSandboxActive() { return developerSandboxActive; }

    public static Optional<TradeMatchProposal> pendingTradeProposal() { return Optional.ofNullable(pendingTradeProposal); }

    /** Confirms and records the current trade proposal, returning whether it was accepted. */
    public static boolean confirmTrade(UUID orderId) {
        var proposal = pendingTradeProposal;
        if (proposal == null || orderId == null) return false;
        // The order must be one of the proposal's candidates and must still exist in the session;
        // otherwise nothing is recorded and the proposal stays pending.
        boolean candidate = proposal.candidates().stream()
                .anyMatch(value -> value.orderId().equals(orderId));
        if (!candidate || SESSION.snapshot().order(orderId).isEmpty()) return false;
        var trade = proposal.trade();
        // Incoming coins count as a payment tagged with the trade fingerprint; outgoing coins
        // count as a refund only when none were received.
        if (trade.receivedCoins() > 0) SESSION.recordTradePayment(orderId, trade.receivedCoins(), trade.fingerprint());
        else if (trade.sentCoins() > 0) {
            // A refund may not exceed paid minus already refunded: with 1,000,000 received and
            // 200,000 refunded, 800,000 is refundable, so a trade sending 900,000 is rejected.
            long refundable = SESSION.snapshot().order(orderId)
                    .map(order -> order.receivedPayment() - order.refundedPayment()).orElse(0L);
            if (trade.sentCoins() > refundable) return false;
            SESSION.recordRefund(orderId, trade.sentCoins());
        } else return false;
        // The proposal is cleared only after something was recorded; a trade with no coins in
        // either direction is refused and stays pending.
        pendingTradeProposal = null;
        return true;
    }

    public static void ignorePendingTrade() { pendingTradeProposal = null; }

    public static List<Service> services() { return List.of(Service.values()); }

    public static ActiveCarry active() { return data.active; }

    public static List<CarryEntry> recent() {
        // Takes the last eight entries, newest first: with 20 entries it copies indexes 12 to 19
        // and reverses them, and the copy keeps callers from changing the ledger.
        int start = Math.max(0, data.entries.size() - 8);
        List<CarryEntry> copy = new ArrayList<>(data.entries.subList(start, data.entries.size()));
        Collections.reverse(copy);
        return copy;
    }

    public static int total(Service service) {
        int total = 0;
        // Entries are stored one per player, so a finished carry for three players adds three to
        // its service's total.
        for (CarryEntry entry : data.entries) if (service.id.equals(entry.serviceId)) total++;
        return total;
    }

    /** Returns whether the supplied name matches an active carry customer. */
    public static boolean isActiveCustomer(String playerName) {
        // The comparison ignores case, unlike the duplicate check in parsePlayers.
        return playerName != null && data.active != null && data.active.players != null
                && data.active.players.stream().anyMatch(name -> name.equalsIgnoreCase(playerName));
    }

    public static boolean arm(Service service, String rawPlayers) {
        List<String> players = parsePlayers(rawPlayers);
        // Nothing is armed when no valid name is found; otherwise any carry already armed is
        // replaced without being completed.
        if (players.isEmpty()) return false;
        data.active = new ActiveCarry(service.id, players, System.currentTimeMillis());
        save();
        return true;
    }

    public static boolean completeManually() { return complete("manual"); }

    public static void cancel() {
        if (data.active == null) return;
        data.active = null;
        save();
    }

    /** Completes the active carry only when the server reports the expected service result. */
    public static void onServerMessage(Component message) {
        // While the sandbox is active, chat neither feeds detection nor completes the armed carry.
        if (developerSandboxActive) return;
        SkyLumeSettings settings = SkyLumeSettings.get();
        if (!settings.carryServiceEnabled) return;
        if (message != null) {
            // When enabled, the detection and trade observers see every message, even when no
            // carry is armed.
            if (settings.carryCompletionDetectionEnabled) DETECTION.onChatMessage(message.getString());
            if (settings.carryTradeSuggestionsEnabled) TRADE_OBSERVER.onServerMessage(message.getString());
        }
        ActiveCarry active = data.active;
        if (active == null || message == null) return;
        Service service = Service.byId(active.serviceId);
        if (service == null) return;

        // Section signs become spaces and the text is upper-cased, so the phrase checks below
        // ignore case.
        String text = message.getString().replace('§', ' ').toUpperCase(Locale.ROOT);
        boolean completed;
        // Dungeon and master services accept any of three clear phrases; the Eman services accept
        // only the slayer quest phrase.
        if (service.isDungeon()) {
            completed = text.contains("EXTRA STATS") || text.contains("DUNGEON CLEARED")
                    || text.contains("DUNGEON COMPLETE");
        } else {
            completed = text.contains("SLAYER QUEST COMPLETE");
        }
        if (!completed) return;

        // The overlay appears only when complete actually recorded entries.
        if (complete("server"))
            SkyLumeClient.showOverlay(Minecraft.getInstance(), Component.translatable("skylume.carry.completed", service.label));
    }

    /**
     * Completes the armed dungeon carry when the finished run's floor is the armed service's floor
     * (F1-F7 or M1-M7) and shows the completed overlay. The chat path may already have completed
     * it, and then there is nothing left to do.
     */
    public static void onDungeonCompleted(DungeonState state) {
        if (developerSandboxActive || state == null || state.floor() == null || !SkyLumeSettings.get().carryServiceEnabled) return;
        Service service = data.active == null ? null : Service.byId(data.active.serviceId);
        // The floor name is lower-cased into a suffix: floor M7 gives _m7, which matches master_m7
        // but not dungeon_f7.
        if (service == null || !service.isDungeon() || !service.id.endsWith("_" + state.floor().name().toLowerCase(Locale.ROOT))) return;
        if (complete("dungeon"))
            SkyLumeClient.showOverlay(Minecraft.getInstance(), Component.translatable("skylume.carry.completed", service.label));
    }

    private static boolean complete(String source) {
        ActiveCarry active = data.active;
        if (active == null) return false;
        Service service = Service.byId(active.serviceId);
        // An armed carry with an unknown service or no players cannot be recorded, so it is
        // discarded and the change is saved.
        if (service == null || active.players == null || active.players.isEmpty()) {
            data.active = null;
            save();
            return false;
        }
        long completedAt = System.currentTimeMillis();
        // Adds one entry per player, all sharing the same timestamp and source tag (manual, server
        // or dungeon).
        for (String player : active.players) data.entries.add(new CarryEntry(player, service.id, completedAt, source));
        data.active = null;
        save();
        return true;
    }

    private static List<String> parsePlayers(String rawPlayers) {
        Set<String> unique = new LinkedHashSet<>();
        // Splits on commas, semicolons and whitespace, keeps names of 3 to 16 letters, digits or
        // underscores, and drops exact repeats in first-seen order: Alice, bob;Alice x gives Alice
        // and bob.
        if (rawPlayers != null) for (String candidate : rawPlayers.split("[,;\\s]+")) {
            String name = candidate.trim();
            if (name.matches("[A-Za-z0-9_]{3,16}")) unique.add(name);
        }
        return List.copyOf(unique);
    }

    private static void normalize() {
        if (data.entries == null) data.entries = new ArrayList<>();
        // Repairs what the JSON may leave null or invalid; an armed carry with no player list or
        // an unknown service is dropped rather than kept unusable.
        if (data.active != null && (data.active.players == null || Service.byId(data.active.serviceId) == null))
            data.active = null;
        if (data.session == null) {
            // A missing session becomes an empty one stamped with the current time.
            data.session = CarrySession.empty(System.currentTimeMillis());
        }
    }

    private static void save() {
        savePending = true;
        // Each call pushes the due time forward, so the write waits until changes pause for the
        // debounce period.
        saveDueAt = System.currentTimeMillis() + SAVE_DEBOUNCE_MILLIS;
    }

    private static void flushSave(boolean force) {
        if (!savePending) return;
        long now = System.currentTimeMillis();
        // Unforced calls wait for the due time; forced calls write at once if anything is pending.
        if (!force && now < saveDueAt) return;

        normalize();
        // A fresh snapshot is taken, so the file holds the live session and not only the last one
        // the listener copied.
        data.session = SESSION.snapshot();
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data));
            // The pending flag is cleared only after a successful write; after a failure, a tick
            // retries once five seconds have passed.
            savePending = false;
        } catch (IOException exception) {
            SkyLumeClient.LOGGER.warn("Could not save SkyLume carry ledger", exception);
            saveDueAt = now + 5_000L;
        }
    }

    public static void onDisconnect() {
        PASSIVE_OBSERVER.onDisconnect();
        TRADE_OBSERVER.reset();
        pendingTradeProposal = null;
        SESSION.onDisconnect();
        // The forced write runs last, after the observers, the pending proposal and the session
        // have handled the disconnect.
        flushSave(true);
    }

    /**
     * A world change resets the observers and drops the pending proposal, but leaves the session
     * and ledger alone and does not save.
     */
    public static void onWorldChanged() {
        PASSIVE_OBSERVER.onWorldChanged();
        TRADE_OBSERVER.reset();
        pendingTradeProposal = null;
    }

    public static void tick(Minecraft client) {
        if (developerSandboxActive) return;
        SkyLumeSettings settings = SkyLumeSettings.get();
        if (settings.carryServiceEnabled) {
            if (settings.carryCompletionDetectionEnabled) PASSIVE_OBSERVER.tick(client);
            if (settings.carryTradeSuggestionsEnabled) TRADE_OBSERVER.tick(client);
        }
        // Flushing runs on every tick outside the sandbox, whatever the carry settings, so
        // debounced saves still happen with carry features turned off.
        flushSave(false);
    }

    private static void registerSessionPersistence() {
        if (listenerRegistered) return;
        listenerRegistered = true;
        // Each session change is mirrored into the ledger and history store, with the save skipped
        // during a restore; during the sandbox nothing is copied.
        SESSION.subscribe(snapshot -> {
            if (developerSandboxActive) return;
            data.session = snapshot;
            CarryHistoryStore.synchronize(snapshot);
            if (!restoring) save();
        }, false);
    }

    private static void registerDetectionNotifications() {
        if (detectionListenerRegistered) return;
        detectionListenerRegistered = true;
        DETECTION.subscribe(CarryTracker::showDetectionNotification);
    }

    /**
     * Roster presence changes reach the carry orders of the same customer; the session ignores
     * names without an order and presence that did not change.
     */
    private static void registerRosterPresence() {
        if (presenceListenerRegistered) return;
        presenceListenerRegistered = true;
        PartyRoster.stateService().subscribe(state -> {
            // Every member in each roster update is forwarded with their online flag, not only
            // members whose presence changed.
            for (PartyMember member : state.members().values()) SESSION.markCustomerOnline(member.playerName(), member.online());
        }, false);
    }

    private static void showDetectionNotification(CarryDetectionDecision decision) {
        Minecraft client = Minecraft.getInstance();
        // A confirmed decision shows customer, slayer type, tier and progress, for example T4 with
        // 2 → 3; likely and uncertain ones only ask for confirmation; other confidences are only
        // logged, and only when carryDetectionDebug is on.
        if (decision.confidence() == DetectionConfidence.CONFIRMED) {
            SystemToast.add(client.getToastManager(), CARRY_TOAST,
                    Component.literal("Slayer Carry Completed"),
                    Component.literal(decision.customerName() + "  " + decision.slayerType().name()
                            + " T" + decision.slayerTier().level() + "  "
                            + decision.previousProgress() + " → " + decision.proposedProgress()));
        } else if (decision.confidence() == DetectionConfidence.LIKELY
                || decision.confidence() == DetectionConfidence.UNCERTAIN) {
            SystemToast.add(client.getToastManager(), CARRY_TOAST,
                    Component.literal("Possible Slayer Completion"),
                    Component.literal(decision.customerName() + " – open /skylume carry to confirm"));
        } else if (SkyLumeSettings.get().carryDetectionDebug) {
            SkyLumeClient.LOGGER.debug("Carry detection {} for {}: {} evidence={}",
                    decision.confidence(), decision.customerName(), decision.reason(), decision.evidence());
        }
    }

    private static void onCompletedTrade(TradeObservation trade) {
        TradeMatchProposal proposal = TRADE_MATCHER.match(trade, SESSION.snapshot());
        // A trade with no matching order is logged, and any earlier pending proposal is kept.
        if (proposal.candidates().isEmpty()) {
            SkyLumeClient.LOGGER.debug("Completed trade with {} had no matching carry order", trade.counterparty());
            return;
        }
        // A new match replaces the previous proposal even if it was never confirmed.
        pendingTradeProposal = proposal;
        // The first candidate is only logged here; the order that gets the trade is chosen when
        // confirmTrade is called.
        var candidate = proposal.candidates().getFirst();
        String ambiguity = proposal.ambiguous() ? " · review required" : "";
        SystemToast.add(Minecraft.getInstance().getToastManager(), TRADE_TOAST,
                Component.literal("Trade Matches a Carry"),
                Component.literal(trade.counterparty() + " · " + trade.receivedCoins()
                        + " coins" + ambiguity + " · open /skylume carry"));
        SkyLumeClient.LOGGER.debug("Trade proposal {} -> order {} score={} warnings={}",
                trade.fingerprint(), candidate.orderId(), candidate.score(), proposal.warnings());
    }

    /**
     * Armed carry as stored in JSON; Gson uses the public no-argument constructor, and the private
     * constructor copies the player list.
     */
    public static final class ActiveCarry {
        public String serviceId;
        public List<String> players = new ArrayList<>();
        public long armedAt;

        public ActiveCarry() {}
        private ActiveCarry(String serviceId, List<String> players, long armedAt) {
            this.serviceId = serviceId; this.players = new ArrayList<>(players); this.armedAt = armedAt;
        }
    }

    /**
     * One finished carry for one player; source records which path completed it.
     */
    public static final class CarryEntry {
        public String player;
        public String serviceId;
        public long completedAt;
        public String source;

        public CarryEntry() {}
        private CarryEntry(String player, String serviceId, long completedAt, String source) {
            this.player = player; this.serviceId = serviceId; this.completedAt = completedAt; this.source = source;
        }
    }

    /**
     * Root object of the ledger file; its field names are the JSON keys.
     */
    private static final class CarryData {
        private List<CarryEntry> entries = new ArrayList<>();
        private ActiveCarry active;
        private CarrySession session = CarrySession.empty(System.currentTimeMillis());
    }

    /**
     * Adapts the Minecraft client thread for the session service: the thread check and task
     * queueing go through the client instance.
     */
    private static final class MinecraftClientThread implements ClientThreadExecutor {
        @Override public boolean isOnClientThread() { return Minecraft.getInstance().isSameThread(); }
        @Override public void execute(Runnable task) { Minecraft.getInstance().execute(task); }
    }

    /**
     * Ids are persisted in the ledger, so changing one makes stored entries and armed carries with
     * the old id unknown to byId, which returns null.
     */
    public enum Service {
        EMAN_1("eman_1", "Eman I"), EMAN_2("eman_2", "Eman II"), EMAN_3("eman_3", "Eman III"), EMAN_4("eman_4", "Eman IV"),
        DUNGEON_F1("dungeon_f1", "Dungeon F1"), DUNGEON_F2("dungeon_f2", "Dungeon F2"), DUNGEON_F3("dungeon_f3", "Dungeon F3"), DUNGEON_F4("dungeon_f4", "Dungeon F4"),
        DUNGEON_F5("dungeon_f5", "Dungeon F5"), DUNGEON_F6("dungeon_f6", "Dungeon F6"), DUNGEON_F7("dungeon_f7", "Dungeon F7"),
        MASTER_M1("master_m1", "Master M1"), MASTER_M2("master_m2", "Master M2"), MASTER_M3("master_m3", "Master M3"), MASTER_M4("master_m4", "Master M4"),
        MASTER_M5("master_m5", "Master M5"), MASTER_M6("master_m6", "Master M6"), MASTER_M7("master_m7", "Master M7");

        public final String id;
        public final String label;
        Service(String id, String label) { this.id = id; this.label = label; }
        /**
         * Dungeon status comes from the id prefix; onDungeonCompleted also depends on ids ending
         * in the lower-case floor name.
         */
        public boolean isDungeon() { return id.startsWith("dungeon_") || id.startsWith("master_"); }
        public static Service byId(String id) { for (Service service : values()) if (service.id.equals(id)) return service; return null; }
    }
}
