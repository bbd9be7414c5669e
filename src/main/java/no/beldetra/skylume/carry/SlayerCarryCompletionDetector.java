/*
 * Turns boss, chat, quest and distance signals into completion decisions for the active carry
 * order. Each observe call first handles resets and order changes, then drops signals whose
 * fingerprint was accepted or ignored within the dedup window, and otherwise folds the signal into
 * flags and evidence on a single tracked boss. Only death, removal, completion chat and quest
 * change signals lead to an evaluation, which ranks the collected evidence into a confidence
 * level. Callers report the outcome back through markAccepted or markIgnored, which record the
 * fingerprint for dedup and drop the tracked boss when its fingerprint matches.
 */
package no.beldetra.skylume.carry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class SlayerCarryCompletionDetector {
    /**
     * Accepted or ignored fingerprints suppress repeat signals for 120 s; older entries are pruned
     * at the start of each observe call that has a context.
     */
    public static final long DEDUPLICATION_WINDOW_MS = 120_000L;
    /**
     * A terminal signal within 2.5 s of the last accepted completion is rejected; e.g. accepted at
     * 10_000 and a death at 12_000 gives 2_000 < 2_500, so it is rejected.
     */
    public static final long COMPLETION_COOLDOWN_MS = 2_500L;
    /**
     * A terminal signal counts as in-window only within 180 s of the moment the current boss began
     * being tracked; being in the window feeds the confidence ranking but is not a hard reject.
     */
    public static final long VALID_BOSS_WINDOW_MS = 180_000L;
    /**
     * When debug is enabled, the oldest entries are dropped first once this cap is passed.
     */
    private static final int MAX_DEBUG_ENTRIES = 48;
    /**
     * Fingerprint mapped to the createdAt of the accepted decision; read by isDuplicate and pruned
     * by cleanup.
     */
    private final Map<String, Long> acceptedFingerprints = new LinkedHashMap<>();
    private final Map<String, Long> ignoredFingerprints = new LinkedHashMap<>();
    private final ArrayDeque<CarryDetectionDebugEntry> debugEntries = new ArrayDeque<>();
    private CarryDetectionState state = CarryDetectionState.IDLE;
    private UUID activeOrderId;
    private TrackedBoss boss;
    /**
     * Long.MIN_VALUE means no completion yet; evaluate checks for it explicitly because now -
     * Long.MIN_VALUE would overflow to a negative number and look like an active cooldown.
     */
    private long lastCompletionAt = Long.MIN_VALUE;
    private boolean debugEnabled;
    /**
     * Signature of the last emitted decision; an equal signature suppresses a repeat decision, and
     * resetting it to empty lets the next decision through.
     */
    private String lastDecisionSignature = "";

    public Optional<CarryDetectionDecision> observe(CarryDetectionSignal signal, CarryDetectionContext context) {
        // World change and disconnect clear everything, including dedup history and the cooldown,
        // and produce no decision.
        if (signal.type() == CarryDetectionSignalType.WORLD_CHANGED
                || signal.type() == CarryDetectionSignalType.DISCONNECTED) {
            resetAll(signal.type().name(), signal.observedAt());
            return Optional.empty();
        }
        // Without a customer, the tracked boss is dropped but the dedup history and the cooldown
        // are kept.
        if (context == null) {
            if (activeOrderId != null || boss != null) resetTracking("NO_ACTIVE_CUSTOMER", signal.observedAt());
            activeOrderId = null;
            debug(signal, "Ignored: no active carry customer", DetectionConfidence.REJECTED);
            return Optional.empty();
        }
        // Switching to a different order discards the tracked boss before the signal is
        // fingerprinted, so evidence from the previous order does not carry over.
        syncContext(context, signal.observedAt());
        cleanup(signal.observedAt());
        String fingerprint = fingerprintFor(signal, context);
        // A duplicate still yields a REJECTED decision unless an identical signature was the last
        // one emitted; the evidence only attaches if a boss is still tracked.
        if (isDuplicate(fingerprint, signal.observedAt())) {
            addEvidence(DetectionEvidenceType.DUPLICATE_BOSS, signal, fingerprint, "Boss fingerprint was already accepted/ignored", DetectionConfidence.REJECTED);
            return decision(context, fingerprint, DetectionConfidence.REJECTED,
                    "The same boss was already handled.", signal.observedAt());
        }

        switch (signal.type()) {
            case BOSS_SPAWNED, BOSS_ENTITY_SEEN -> observeBoss(signal, context, fingerprint);
            case BOSS_HEALTH_CHANGED -> observeHealth(signal, context, fingerprint);
            case BOSS_DIED -> observeDeath(signal, context, fingerprint);
            case BOSS_REMOVED -> observeRemoval(signal, context, fingerprint);
            case COMPLETION_CHAT -> observeChat(signal, context, fingerprint);
            case QUEST_STATE_CHANGED -> observeQuest(signal, context, fingerprint);
            case CUSTOMER_DISTANCE -> observeDistance(signal, context, fingerprint);
            default -> {}
        }

        // Non-terminal signals only accumulate evidence; a health report at or below zero is
        // recorded as a death but still yields no decision until a terminal signal arrives.
        if (!isTerminal(signal.type())) return Optional.empty();
        return evaluate(context, signal);
    }

    /**
     * A null context or a new order id resets tracking, while the same order id returns early and
     * keeps the tracked boss and its evidence.
     */
    public void syncContext(CarryDetectionContext context, long now) {
        UUID next = context == null ? null : context.orderId();
        if (Objects.equals(activeOrderId, next)) return;
        resetTracking("ACTIVE_CUSTOMER_CHANGED", now);
        activeOrderId = next;
        if (next != null) {
            debug(now, CarryDetectionState.IDLE, "ACTIVE_ORDER", "Tracking " + context.customerName() + " (" + next + ")", DetectionConfidence.UNKNOWN);
        }
    }

    /**
     * Starts the completion cooldown and stores the fingerprint so that later signals for this
     * boss count as duplicates. A blank fingerprint skips dedup but still sets the cooldown. The
     * accepted boss stops being tracked, so a later signal without a fingerprint is not tied to it.
     */
    public void markAccepted(CarryDetectionDecision decision) {
        if (decision == null) return;
        String fingerprint = decision.bossFingerprint();
        if (!fingerprint.isBlank()) acceptedFingerprints.put(fingerprint, decision.createdAt());
        if (boss != null && boss.fingerprint.equals(fingerprint)) boss = null;
        // The cooldown is measured from the decision's createdAt, not from when this method is
        // called.
        lastCompletionAt = decision.createdAt();
        state = CarryDetectionState.CONFIRMED;
        lastDecisionSignature = "";
        debug(decision.createdAt(), state, "ACCEPTED", decision.customerName() + ": " + decision.reason(), DetectionConfidence.CONFIRMED);
    }

    /**
     * Unlike markAccepted, this does not start the completion cooldown. The ignored boss stops being
     * tracked, so a later signal without a fingerprint is not tied to it.
     */
    public void markIgnored(CarryDetectionDecision decision) {
        if (decision == null) return;
        if (!decision.bossFingerprint().isBlank()) ignoredFingerprints.put(decision.bossFingerprint(), decision.createdAt());
        if (boss != null && boss.fingerprint.equals(decision.bossFingerprint())) boss = null;
        state = CarryDetectionState.REJECTED;
        lastDecisionSignature = "";
        debug(decision.createdAt(), state, "IGNORED", decision.customerName() + ": manually ignored", DetectionConfidence.REJECTED);
    }

    public void resetWorld(long now) { resetAll("WORLD_CHANGED", now); }
    public void resetDisconnect(long now) { resetAll("DISCONNECTED", now); }
    public CarryDetectionState state() { return state; }
    public String activeBossFingerprint() { return boss == null ? "" : boss.fingerprint; }
    public void setDebugEnabled(boolean enabled) { this.debugEnabled = enabled; if (!enabled) debugEntries.clear(); }
    /**
     * Returns a snapshot, so entries added later do not change a list already handed out.
     */
    public List<CarryDetectionDebugEntry> debugEntries() { return List.copyOf(debugEntries); }

    /**
     * ensureBoss runs first so that boss is non-null for the flag writes below; a new fingerprint
     * replaces any previous boss together with its evidence.
     */
    private void observeBoss(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        ensureBoss(fingerprint, signal.observedAt(), context);
        boss.entitySeen = true;
        addEvidence(DetectionEvidenceType.BOSS_ENTITY_SEEN, signal, fingerprint, "Boss entity observed", DetectionConfidence.UNCERTAIN);
        applyIdentity(signal, context, fingerprint);
        applyExpectedTypeAndTier(signal, context, fingerprint);
        applyDistance(signal, fingerprint);
        // A reported health at or below zero is handled as a death.
        if (signal.bossHealth() != null) {
            boss.lastHealth = signal.bossHealth();
            if (signal.bossHealth() <= 0) observeDeath(signal, context, fingerprint);
        }
        state = CarryDetectionState.TRACKING_BOSS;
        debug(signal, "Boss entity is being tracked: " + fingerprint, DetectionConfidence.UNCERTAIN);
    }

    private void observeHealth(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        ensureBoss(fingerprint, signal.observedAt(), context);
        applyIdentity(signal, context, fingerprint);
        applyExpectedTypeAndTier(signal, context, fingerprint);
        applyDistance(signal, fingerprint);
        if (signal.bossHealth() == null) return;
        boss.lastHealth = signal.bossHealth();
        if (signal.bossHealth() <= 0) observeDeath(signal, context, fingerprint);
    }

    /**
     * A death implies zero health, so both kill flags are set, health is forced to 0.0 and the
     * state becomes POSSIBLE_COMPLETION.
     */
    private void observeDeath(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        ensureBoss(fingerprint, signal.observedAt(), context);
        boss.healthZero = true;
        boss.deathSeen = true;
        boss.lastHealth = 0.0;
        applyIdentity(signal, context, fingerprint);
        applyExpectedTypeAndTier(signal, context, fingerprint);
        applyDistance(signal, fingerprint);
        addEvidence(DetectionEvidenceType.BOSS_HEALTH_REACHED_ZERO, signal, fingerprint, "Boss health reached zero", DetectionConfidence.LIKELY);
        addEvidence(DetectionEvidenceType.BOSS_DEATH, signal, fingerprint, "Boss death state observed", DetectionConfidence.LIKELY);
        state = CarryDetectionState.POSSIBLE_COMPLETION;
    }

    /**
     * Removal on its own is weak evidence: evaluate rejects it as an ordinary despawn unless a
     * kill or completion flag is also set. Owner and distance are not read from removal signals.
     */
    private void observeRemoval(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        ensureBoss(fingerprint, signal.observedAt(), context);
        boss.removed = true;
        applyExpectedTypeAndTier(signal, context, fingerprint);
        addEvidence(DetectionEvidenceType.BOSS_REMOVED, signal, fingerprint, "Tracked boss entity was removed", DetectionConfidence.UNCERTAIN);
    }

    /**
     * The chat text becomes the evidence detail; only type and tier are read from this signal, not
     * owner or distance.
     */
    private void observeChat(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        ensureBoss(fingerprint, signal.observedAt(), context);
        boss.completionChat = true;
        applyExpectedTypeAndTier(signal, context, fingerprint);
        addEvidence(DetectionEvidenceType.COMPLETION_CHAT_MESSAGE, signal, fingerprint, signal.message(), DetectionConfidence.LIKELY);
    }

    private void observeQuest(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        ensureBoss(fingerprint, signal.observedAt(), context);
        boss.questChanged = true;
        applyExpectedTypeAndTier(signal, context, fingerprint);
        addEvidence(DetectionEvidenceType.QUEST_STATE_CHANGED, signal, fingerprint, signal.message(), DetectionConfidence.LIKELY);
    }

    /**
     * Creates or reuses the tracked boss and records nearby-customer evidence if the distance
     * qualifies.
     */
    private void observeDistance(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        ensureBoss(fingerprint, signal.observedAt(), context);
        applyDistance(signal, fingerprint);
    }

    /**
     * Checks run in a fixed order: type, tier and owner mismatches reject first, then the
     * cooldown, then an ordinary despawn, and only then does the confidence ladder run. Example:
     * expected type, a death, a completion chat, a matching owner and a terminal signal 60 s after
     * tracking began give CONFIRMED.
     */
    private Optional<CarryDetectionDecision> evaluate(CarryDetectionContext context, CarryDetectionSignal signal) {
        if (boss == null) return Optional.empty();
        long now = signal.observedAt();
        // now >= spawnedAt excludes timestamps earlier than the start of tracking; e.g. spawnedAt
        // 1_000 and now 150_000 gives 149_000 <= 180_000, in window, while now 200_000 gives
        // 199_000, out of window.
        boolean validWindow = now >= boss.spawnedAt && now - boss.spawnedAt <= VALID_BOSS_WINDOW_MS;
        if (validWindow) addEvidence(DetectionEvidenceType.VALID_TIME_WINDOW, signal, boss.fingerprint, "Terminal signal arrived within the boss window", DetectionConfidence.LIKELY);
        // Mismatch flags stay set for the life of the boss, so one conflicting signal rejects even
        // with full kill evidence, and these rejections take precedence over the cooldown.
        if (boss.typeMismatch) return decision(context, boss.fingerprint, DetectionConfidence.REJECTED, "The boss Slayer type does not match the active order.", now);
        if (boss.tierMismatch) return decision(context, boss.fingerprint, DetectionConfidence.REJECTED, "The boss tier does not match the active order.", now);
        if (boss.ownerMismatch) return decision(context, boss.fingerprint, DetectionConfidence.REJECTED, "The boss owner does not match the active customer.", now);
        // The MIN_VALUE guard skips the overflow of now - Long.MIN_VALUE when nothing has been
        // accepted yet.
        if (lastCompletionAt != Long.MIN_VALUE && now - lastCompletionAt < COMPLETION_COOLDOWN_MS) {
            addEvidence(DetectionEvidenceType.COOLDOWN_ACTIVE, signal, boss.fingerprint, "Completion cooldown is active", DetectionConfidence.REJECTED);
            return decision(context, boss.fingerprint, DetectionConfidence.REJECTED, "The completion cooldown is still active.", now);
        }

        boolean killed = boss.healthZero || boss.deathSeen;
        boolean explicitCompletion = boss.completionChat || boss.questChanged;
        boolean identity = boss.ownerMatch;
        boolean expected = boss.expectedType;
        // Removal with neither kill nor completion evidence is rejected before any confidence
        // ranking.
        boolean ordinaryDespawn = boss.removed && !killed && !explicitCompletion;
        if (ordinaryDespawn) {
            addEvidence(DetectionEvidenceType.ORDINARY_DESPAWN, signal, boss.fingerprint, "Entity disappeared without kill or completion evidence", DetectionConfidence.REJECTED);
            return decision(context, boss.fingerprint, DetectionConfidence.REJECTED, "Ordinary despawn without a kill or completion signal.", now);
        }

        DetectionConfidence confidence;
        String reason;
        if (expected && killed && explicitCompletion && identity && validWindow) {
            confidence = DetectionConfidence.CONFIRMED;
            reason = "Boss, customer, kill, and quest/chat evidence confirm the same completion.";
        } else if (expected && killed && boss.questChanged && boss.ownerMatch && validWindow) {
            confidence = DetectionConfidence.CONFIRMED;
            reason = "Owner, kill, and quest transition confirm the completion without chat.";
        } else if (expected && ((explicitCompletion && (boss.entitySeen || boss.questChanged)) || (killed && boss.ownerMatch && validWindow))) {
            confidence = DetectionConfidence.LIKELY;
            reason = "Strong signals exist, but at least one confirming signal is missing.";
        } else if (explicitCompletion || killed || boss.removed) {
            confidence = DetectionConfidence.UNCERTAIN;
            reason = "Possible completion, but the customer or boss identity is not sufficiently confirmed.";
        } else {
            confidence = DetectionConfidence.REJECTED;
            reason = "No valid completion signal combination.";
        }
        return decision(context, boss.fingerprint, confidence, reason, now);
    }

    /**
     * Emits nothing when the order, fingerprint, confidence and evidence count all equal the last
     * emitted decision. For example, a second completion chat for the same boss adds no new
     * evidence type, so the count and signature repeat and it is suppressed.
     */
    private Optional<CarryDetectionDecision> decision(CarryDetectionContext context, String fingerprint, DetectionConfidence confidence, String reason, long now) {
        List<DetectionEvidence> evidence = boss == null ? List.of() : List.copyOf(boss.evidence);
        String signature = context.orderId() + "|" + fingerprint + "|" + confidence + "|" + evidence.size();
        if (signature.equals(lastDecisionSignature)) return Optional.empty();
        lastDecisionSignature = signature;
        // CONFIRMED and REJECTED map to their own states; every other confidence maps to
        // POSSIBLE_COMPLETION.
        state = switch (confidence) {
            case CONFIRMED -> CarryDetectionState.CONFIRMED;
            case LIKELY, UNCERTAIN, HIGH, MEDIUM, LOW, UNKNOWN -> CarryDetectionState.POSSIBLE_COMPLETION;
            case REJECTED -> CarryDetectionState.REJECTED;
        };
        CarryDetectionDecision decision = new CarryDetectionDecision(
                UUID.randomUUID(), context.orderId(), context.customerName(),
                context.expectedSlayerType(), context.expectedSlayerTier(), fingerprint,
                confidence, evidence, reason,
                context.completedCarries(), Math.min(context.orderedCarries(), context.completedCarries() + 1),
                now);
        debug(now, state, "DECISION", reason, confidence);
        return Optional.of(decision);
    }

    /**
     * Keeps the boss only when the fingerprint matches. Otherwise a fresh TrackedBoss starts with
     * spawnedAt = now, which anchors the 180 s window, and the decision signature is cleared. The
     * new boss's evidence is seeded with a BOSS_SPAWNED signal built from the context, so every
     * new boss starts with an active customer entry.
     */
    private void ensureBoss(String fingerprint, long now, CarryDetectionContext context) {
        if (boss != null && boss.fingerprint.equals(fingerprint)) return;
        boss = new TrackedBoss(fingerprint, now);
        lastDecisionSignature = "";
        addEvidence(DetectionEvidenceType.ACTIVE_CARRY_CUSTOMER,
                new CarryDetectionSignal(CarryDetectionSignalType.BOSS_SPAWNED, now, fingerprint,
                        context.expectedSlayerType(), context.expectedSlayerTier(), context.customerNormalizedName(),
                        null, null, context.customerName()),
                fingerprint, "Active customer: " + context.customerName(), DetectionConfidence.CONFIRMED);
        state = CarryDetectionState.TRACKING_BOSS;
    }

    /**
     * UNKNOWN type or tier is skipped and leaves the flags untouched; if signals disagree, match
     * and mismatch can both be true, and evaluate then rejects because mismatches are checked
     * first.
     */
    private void applyExpectedTypeAndTier(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        if (signal.slayerType() != SlayerType.UNKNOWN) {
            if (signal.slayerType() == context.expectedSlayerType()) {
                boss.expectedType = true;
                addEvidence(DetectionEvidenceType.EXPECTED_BOSS_TYPE, signal, fingerprint, "Observed " + signal.slayerType(), DetectionConfidence.CONFIRMED);
            } else {
                boss.typeMismatch = true;
                addEvidence(DetectionEvidenceType.UNEXPECTED_BOSS_TYPE, signal, fingerprint, "Expected " + context.expectedSlayerType() + ", observed " + signal.slayerType(), DetectionConfidence.REJECTED);
            }
        }
        if (signal.slayerTier() != SlayerTier.UNKNOWN) {
            if (signal.slayerTier() == context.expectedSlayerTier()) {
                boss.expectedTier = true;
                addEvidence(DetectionEvidenceType.EXPECTED_TIER, signal, fingerprint, "Observed " + signal.slayerTier(), DetectionConfidence.CONFIRMED);
            } else {
                boss.tierMismatch = true;
                addEvidence(DetectionEvidenceType.UNEXPECTED_TIER, signal, fingerprint, "Expected " + context.expectedSlayerTier() + ", observed " + signal.slayerTier(), DetectionConfidence.REJECTED);
            }
        }
    }

    /**
     * A blank owner counts as neither match nor mismatch; otherwise the name is normalized with
     * CarryCustomer.normalize and compared with context.customerNormalizedName().
     */
    private void applyIdentity(CarryDetectionSignal signal, CarryDetectionContext context, String fingerprint) {
        if (signal.ownerNormalizedName().isBlank()) return;
        String owner = CarryCustomer.normalize(signal.ownerNormalizedName());
        if (owner.equals(context.customerNormalizedName())) {
            boss.ownerMatch = true;
            addEvidence(DetectionEvidenceType.OWNER_MATCH, signal, fingerprint, "Boss owner matched " + context.customerName(), DetectionConfidence.CONFIRMED);
        } else {
            boss.ownerMismatch = true;
            addEvidence(DetectionEvidenceType.OWNER_MISMATCH, signal, fingerprint, "Observed owner " + signal.ownerNormalizedName(), DetectionConfidence.REJECTED);
        }
    }

    private void applyDistance(CarryDetectionSignal signal, String fingerprint) {
        if (signal.customerDistance() == null) return;
        // Customers farther than 32 blocks add nothing; exactly 32.0 still counts as nearby, and
        // the flag stays set once true.
        if (signal.customerDistance() > 32.0) return;
        boss.customerNearby = true;
        addEvidence(DetectionEvidenceType.CUSTOMER_NEARBY, signal, fingerprint, String.format(Locale.ROOT, "Customer distance %.1f blocks", signal.customerDistance()), DetectionConfidence.LIKELY);
    }

    /**
     * Does nothing without a tracked boss, and keeps only the first evidence of each type, so
     * later details, timestamps and confidences for that type are dropped; this is why
     * evidence.size() in the decision signature grows only when a new type appears.
     */
    private void addEvidence(DetectionEvidenceType type, CarryDetectionSignal signal, String fingerprint, String detail, DetectionConfidence confidence) {
        if (boss == null) return;
        for (DetectionEvidence existing : boss.evidence) if (existing.type() == type) return;
        boss.evidence.add(new DetectionEvidence(type, signal.type().name(), detail, fingerprint, signal.observedAt(), confidence));
    }

    /**
     * Blank fingerprints are not deduplicated. An age equal to the window still counts: accepted
     * at 0, a signal at 120_000 is a duplicate and one at 120_001 is not, which matches the strict
     * > used by cleanup.
     */
    private boolean isDuplicate(String fingerprint, long now) {
        if (fingerprint.isBlank()) return false;
        Long acceptedAt = acceptedFingerprints.get(fingerprint);
        if (acceptedAt != null && now - acceptedAt <= DEDUPLICATION_WINDOW_MS) return true;
        Long ignoredAt = ignoredFingerprints.get(fingerprint);
        return ignoredAt != null && now - ignoredAt <= DEDUPLICATION_WINDOW_MS;
    }

    private void cleanup(long now) {
        acceptedFingerprints.entrySet().removeIf(entry -> now - entry.getValue() > DEDUPLICATION_WINDOW_MS);
        ignoredFingerprints.entrySet().removeIf(entry -> now - entry.getValue() > DEDUPLICATION_WINDOW_MS);
    }

    /**
     * The signal's own fingerprint wins, then the tracked boss's, so unlabelled signals such as a
     * plain chat line attach to the boss already being tracked.
     */
    private String fingerprintFor(CarryDetectionSignal signal, CarryDetectionContext context) {
        if (!signal.bossFingerprint().isBlank()) return signal.bossFingerprint();
        if (boss != null) return boss.fingerprint;
        // Without a known boss, group signals per order into 5-second buckets.
        long bucket = signal.observedAt() / 5_000L;
        // E.g. observedAt 12_345 gives bucket 2, shared by every unlabelled signal for this order
        // from 10_000 to 14_999.
        return "passive:" + context.orderId() + ":" + bucket;
    }

    /**
     * Spawn, entity-seen, health and distance signals only collect evidence; these four types lead
     * to evaluation.
     */
    private static boolean isTerminal(CarryDetectionSignalType type) {
        return type == CarryDetectionSignalType.BOSS_DIED
                || type == CarryDetectionSignalType.BOSS_REMOVED
                || type == CarryDetectionSignalType.COMPLETION_CHAT
                || type == CarryDetectionSignalType.QUEST_STATE_CHANGED;
    }

    /**
     * Keeps activeOrderId, both dedup maps and the cooldown; a RESET debug entry is written only
     * if a boss or an order was being tracked.
     */
    private void resetTracking(String reason, long now) {
        if (boss != null || activeOrderId != null) debug(now, CarryDetectionState.IDLE, "RESET", reason, DetectionConfidence.UNKNOWN);
        boss = null;
        state = CarryDetectionState.IDLE;
        lastDecisionSignature = "";
    }

    /**
     * Clearing the dedup history and lastCompletionAt lets a boss seen before a world change or
     * disconnect produce decisions again afterwards.
     */
    private void resetAll(String reason, long now) {
        resetTracking(reason, now);
        activeOrderId = null;
        acceptedFingerprints.clear();
        ignoredFingerprints.clear();
        lastCompletionAt = Long.MIN_VALUE;
    }

    private void debug(CarryDetectionSignal signal, String detail, DetectionConfidence confidence) {
        debug(signal.observedAt(), state, signal.type().name(), detail, confidence);
    }

    /**
     * Entries are recorded only while debug is enabled; past 48 entries the oldest are removed
     * first.
     */
    private void debug(long now, CarryDetectionState debugState, String event, String detail, DetectionConfidence confidence) {
        if (!debugEnabled) return;
        debugEntries.addLast(new CarryDetectionDebugEntry(now, debugState, event, detail, confidence));
        while (debugEntries.size() > MAX_DEBUG_ENTRIES) debugEntries.removeFirst();
    }

    /**
     * Per-boss evidence; it is discarded whenever the fingerprint changes, the boss is accepted or
     * tracking resets.
     */
    private static final class TrackedBoss {
        private final String fingerprint;
        /**
         * Time tracking of this fingerprint began, which can be later than the real spawn; the
         * valid boss window is measured from it.
         */
        private final long spawnedAt;
        private final ArrayList<DetectionEvidence> evidence = new ArrayList<>();
        /**
         * Every flag below is only ever set to true; they clear only when a new TrackedBoss
         * replaces this one.
         */
        private boolean entitySeen;
        private boolean expectedType;
        private boolean expectedTier;
        private boolean typeMismatch;
        private boolean tierMismatch;
        private boolean ownerMatch;
        private boolean ownerMismatch;
        private boolean customerNearby;
        private boolean healthZero;
        private boolean deathSeen;
        private boolean removed;
        private boolean completionChat;
        private boolean questChanged;
        private Double lastHealth;

        private TrackedBoss(String fingerprint, long spawnedAt) { this.fingerprint = fingerprint; this.spawnedAt = spawnedAt; }
    }
}
