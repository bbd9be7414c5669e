package no.beldetra.skylume.partycommands;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.beldetra.skylume.party.PartyMember;

/**
 * The downtime requests of the current run, one per player (keyed by PartyMember.normalizeName),
 * in request order. Thread-safe: chat handlers write while screens may read.
 */
public final class DowntimeRequestState {
    /** Stored when "!dt" comes without a reason. */
    static final String DEFAULT_REASON = "No reason given";

    /**
     * LinkedHashMap is not thread-safe, so every access goes through a synchronized method.
     */
    private final Map<String, DowntimeRequest> requests = new LinkedHashMap<>();

    public synchronized boolean isEmpty() {
        return requests.isEmpty();
    }

    public synchronized List<DowntimeRequest> snapshot() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return List.copyOf(requests.values());
    }

    public synchronized void clear() {
        requests.clear();
    }

    /** Removes the player's request; true when there was one. */
    public synchronized boolean remove(String playerName) {
        return requests.remove(PartyMember.normalizeName(playerName)) != null;
    }

    /**
     * Records or updates the player's request. A blank reason becomes the default. True when the
     * request is new or its reason changed; repeating the same reason keeps the first request.
     */
    public synchronized boolean request(String playerName, String reason, long now) {
        String key = PartyMember.normalizeName(playerName);
        // Reasons are compared exactly after trimming, so a change of case counts as a new reason.
        String cleanReason = reason == null || reason.isBlank() ? DEFAULT_REASON : reason.trim();
        DowntimeRequest existing = requests.get(key);
        if (existing != null && existing.reason().equals(cleanReason)) return false;
        // playerName must not be null: normalizeName accepts null, but trim does not. Replacing an
        // existing key keeps its place in request order.
        requests.put(key, new DowntimeRequest(playerName.trim(), key, cleanReason, now));
        return true;
    }
}
