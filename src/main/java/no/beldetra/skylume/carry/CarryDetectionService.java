package no.beldetra.skylume.carry;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.beldetra.skylume.state.StateSubscription;

/**
 * Runs the single completion detector against the session's active order and acts on its
 * decisions: CONFIRMED records the completion at once, LIKELY and UNCERTAIN wait as the pending
 * decision for the player to confirm or ignore, and REJECTED is only passed to listeners for the
 * debug log. Every decision reaches the listeners. Signals are dropped while the session is paused.
 * Callers turn the service off by not feeding it; it runs on the client thread only.
 */
public final class CarryDetectionService {
    /**
     * Strips a section sign and the character after it, e.g. "§cVoidgloom" becomes "Voidgloom".
     */
    private static final Pattern FORMATTING = Pattern.compile("§.");
    /**
     * Numerals are tried longest first and \b ends the match, so "III" is never read as "I" or
     * "II".
     */
    private static final Pattern TIER = Pattern.compile(
            "(?i)(?:horror|broodfather|packmaster|seraph|demonlord|bloodfiend)\\s+(IV|V|III|II|I)\\b");

    private final CarrySessionService session;
    private final LongSupplier clock;
    private final SlayerCarryCompletionDetector detector = new SlayerCarryCompletionDetector();
    /**
     * Iterating a snapshot lets a listener unsubscribe while decisions are being delivered without
     * a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Consumer<CarryDetectionDecision>> listeners = new CopyOnWriteArrayList<>();
    private CarryDetectionDecision pending;
    private QuestPhase questPhase = QuestPhase.NONE;

    public CarryDetectionService(CarrySessionService session) {
        this(session, System::currentTimeMillis);
    }

    public CarryDetectionService(CarrySessionService session, LongSupplier clock) {
        this.session = Objects.requireNonNull(session);
        this.clock = Objects.requireNonNull(clock);
    }

    /**
     * Closing the returned subscription removes the listener.
     */
    public StateSubscription subscribe(Consumer<CarryDetectionDecision> listener) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    public Optional<CarryDetectionDecision> pendingDecision() {
        return Optional.ofNullable(pending);
    }

    /**
     * Records the pending decision as a completion with its own evidence and confidence. Returns
     * false when nothing is pending or its order is gone or already full.
     */
    public boolean confirmPending() {
        CarryDetectionDecision decision = pending;
        if (decision == null) return false;
        // Cleared before recording, so a decision whose order is gone or full is dropped rather
        // than offered again.
        pending = null;
        return record(decision);
    }

    /**
     * Drops the pending decision; the detector treats that boss as handled for its dedup window.
     */
    public void ignorePending() {
        if (pending == null) return;
        // The detector needs the decision itself to remember the boss, so this runs before pending
        // is cleared.
        detector.markIgnored(pending);
        pending = null;
    }

    public List<CarryDetectionDebugEntry> debugEntries() { return detector.debugEntries(); }
    public CarryDetectionState state() { return detector.state(); }
    public String activeBossFingerprint() { return detector.activeBossFingerprint(); }
    public void setDebugEnabled(boolean enabled) { detector.setDebugEnabled(enabled); }

    /**
     * Points the detector at the current active order, or at none.
     */
    public void syncActiveOrder() {
        detector.syncContext(context(), clock.getAsLong());
    }

    /**
     * A chat line containing "SLAYER QUEST COMPLETE" (colour codes and case ignored) becomes a
     * COMPLETION_CHAT signal for the tracked boss.
     */
    public void onChatMessage(String message) {
        if (message == null) return;
        String text = FORMATTING.matcher(message).replaceAll("").trim();
        // Upper-cased in the root locale so the match does not depend on the player's language.
        if (!text.toUpperCase(Locale.ROOT).contains("SLAYER QUEST COMPLETE")) return;
        onSignal(new CarryDetectionSignal(CarryDetectionSignalType.COMPLETION_CHAT, clock.getAsLong(), "",
                SlayerType.UNKNOWN, SlayerTier.UNKNOWN, "", null, null, text));
    }

    /**
     * Reads the slayer quest from the sidebar (line 0 is the title and is skipped): the boss line
     * gives type and tier, "Slay the boss!" means the fight is on and "Boss slain!" that it was won.
     * Moving from the fight to slain becomes one QUEST_STATE_CHANGED signal.
     */
    public void onScoreboardLines(List<String> lines) {
        SlayerType type = SlayerType.UNKNOWN;
        SlayerTier tier = SlayerTier.UNKNOWN;
        QuestPhase phase = QuestPhase.NONE;
        for (int index = 1; index < lines.size(); index++) {
            String line = FORMATTING.matcher(lines.get(index)).replaceAll("");
            if (parseSlayerType(line) != SlayerType.UNKNOWN) {
                // A later boss line overwrites an earlier one, so the last recognised boss line
                // sets type and tier.
                type = parseSlayerType(line);
                tier = parseTier(line);
            }
            String lower = line.toLowerCase(Locale.ROOT);
            // "Boss slain" is tested first. The phase comes from the last line with either text,
            // and it is NONE when neither appears.
            if (lower.contains("boss slain")) phase = QuestPhase.SLAIN;
            else if (lower.contains("slay the boss")) phase = QuestPhase.FIGHT;
        }
        QuestPhase previous = questPhase;
        // The phase is stored before the pause check in onSignal, so a kill seen while paused is
        // used up and never sent again.
        questPhase = phase;
        // Only FIGHT to SLAIN fires. Repeated SLAIN frames stay silent, and arriving after the
        // kill (NONE to SLAIN) sends nothing.
        if (previous == QuestPhase.FIGHT && phase == QuestPhase.SLAIN) {
            onSignal(new CarryDetectionSignal(CarryDetectionSignalType.QUEST_STATE_CHANGED, clock.getAsLong(), "",
                    type, tier, "", null, null, "Slayer quest: boss slain"));
        }
    }

    public void onSignal(CarryDetectionSignal signal) {
        if (session.snapshot().paused()) return;
        // The context is null when no order is active; the detector still sees the signal.
        Optional<CarryDetectionDecision> result = detector.observe(signal, context());
        if (result.isEmpty()) return;
        CarryDetectionDecision decision = result.get();
        switch (decision.confidence()) {
            case CONFIRMED -> {
                // The result is ignored here: a confirmed decision for a full or missing order
                // records nothing, yet still reaches the listeners.
                record(decision);
                // More evidence for the boss that was waiting settles it, so the prompt goes away.
                if (pending != null && pending.bossFingerprint().equals(decision.bossFingerprint())) pending = null;
            }
            // A newer LIKELY or UNCERTAIN decision replaces any older pending one, whatever its
            // boss.
            case LIKELY, UNCERTAIN -> pending = decision;
            default -> { }
        }
        // Listeners run after the completion is recorded and pending is updated, so they already
        // see the new state.
        for (Consumer<CarryDetectionDecision> listener : listeners) listener.accept(decision);
    }

    /**
     * A new world wipes the detector's tracking and dedup memory and the pending decision.
     */
    public void onWorldChanged() {
        detector.resetWorld(clock.getAsLong());
        // A decision from the old world could name a boss that no longer exists, so it is not kept
        // for confirmation.
        pending = null;
        questPhase = QuestPhase.NONE;
    }

    public void onDisconnect() {
        detector.resetDisconnect(clock.getAsLong());
        pending = null;
        questPhase = QuestPhase.NONE;
    }

    /**
     * Recognises slayer bosses by name, ignoring case and colour codes: Revenant Horror or Atoned
     * Horror, Tarantula Broodfather, Sven Packmaster, Voidgloom Seraph, Inferno Demonlord and
     * Riftstalker Bloodfiend. Anything else is UNKNOWN.
     */
    public static SlayerType parseSlayerType(String display) {
        String text = display == null ? "" : FORMATTING.matcher(display).replaceAll("").toLowerCase(Locale.ROOT);
        if (text.contains("revenant horror") || text.contains("atoned horror")) return SlayerType.REVENANT;
        if (text.contains("tarantula broodfather")) return SlayerType.TARANTULA;
        if (text.contains("sven packmaster")) return SlayerType.SVEN;
        if (text.contains("voidgloom seraph")) return SlayerType.VOIDGLOOM;
        if (text.contains("inferno demonlord")) return SlayerType.INFERNO;
        if (text.contains("riftstalker bloodfiend")) return SlayerType.RIFTSTALKER;
        return SlayerType.UNKNOWN;
    }

    /**
     * The Roman numeral I to V right after the boss name, e.g. "Voidgloom Seraph IV" is IV. The
     * Atoned Horror is the fifth Revenant tier and carries no numeral. Otherwise UNKNOWN.
     */
    public static SlayerTier parseTier(String display) {
        String text = display == null ? "" : FORMATTING.matcher(display).replaceAll("");
        Matcher matcher = TIER.matcher(text);
        // The match is upper-cased because (?i) also lets "iv" through, while valueOf needs the
        // constant's exact name.
        if (matcher.find()) return SlayerTier.valueOf(matcher.group(1).toUpperCase(Locale.ROOT));
        // The Atoned Horror check runs only when no numeral was found.
        return text.toLowerCase(Locale.ROOT).contains("atoned horror") ? SlayerTier.V : SlayerTier.UNKNOWN;
    }

    /**
     * The first ACTIVE order in queue order, as the client observer also follows it; null when
     * there is none.
     */
    private CarryDetectionContext context() {
        // Only the first active order is followed; later active orders are never matched by the
        // detector.
        return session.snapshot().activeOrders().stream().findFirst()
                .map(order -> new CarryDetectionContext(order.orderId(), order.customer().playerName(),
                        order.customer().normalizedName(), order.slayerType(), order.slayerTier(),
                        order.completedCarries(), order.orderedCarries()))
                .orElse(null);
    }

    /**
     * Completes the decision's order and tells the detector, unless the order is gone or full.
     */
    private boolean record(CarryDetectionDecision decision) {
        Optional<CarryOrder> order = session.snapshot().order(decision.orderId());
        // This check keeps a late or repeated decision from pushing completions past the ordered
        // count.
        if (order.isEmpty() || order.get().remainingCarries() == 0) return false;
        session.completeOrder(decision.orderId(), decision.evidence(), decision.confidence());
        // The detector is told only after the session has recorded the completion, so a refused
        // decision leaves its memory untouched.
        detector.markAccepted(decision);
        return true;
    }

    private enum QuestPhase {
        NONE,
        FIGHT,
        SLAIN
    }
}
