/*
 * Holds the current carry-customer and carrier markers as a snapshot in a volatile field and
 * pushes each new snapshot to listeners. initialize subscribes once to the party roster. A new or
 * absent session resets the markers, while updates within the same session drop markers for
 * players who left. Toggles and roster updates all go through publish, which skips snapshots equal
 * to the current one.
 */
package no.beldetra.skylume;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import no.beldetra.skylume.party.PartyMemberMarkers;
import no.beldetra.skylume.party.PartyState;
import no.beldetra.skylume.state.StateSubscription;

/**
 * Client-only Party Manager markers, reset when the party session changes and
 * pruned to the current members otherwise.
 */
public final class PartyManagerMarkers {
    /**
     * Copy-on-write list, so listeners can be added or removed while publish iterates.
     */
    private static final CopyOnWriteArrayList<Consumer<PartyMemberMarkers>> LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile PartyMemberMarkers markers = PartyMemberMarkers.empty();
    private static UUID sessionId;
    private static boolean initialized;

    private PartyManagerMarkers() {
    }

    public static void initialize() {
        // The guard makes repeated calls add only one roster subscription.
        if (initialized) return;
        initialized = true;
        PartyRoster.stateService().subscribe(PartyManagerMarkers::syncParty, true);
    }

    public static PartyMemberMarkers snapshot() { return markers; }

    public static StateSubscription subscribe(Consumer<PartyMemberMarkers> listener, boolean emitCurrent) {
        LISTENERS.add(listener);
        if (emitCurrent) listener.accept(markers);
        // The returned handle unsubscribes this listener.
        return () -> LISTENERS.remove(listener);
    }

    public static void toggleCarryCustomer(String playerName) {
        publish(markers.toggleCarryCustomer(playerName));
    }

    public static void toggleCarrier(String playerName) { publish(markers.toggleCarrier(playerName)); }

    public static Map<String, String> hudLabels() {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String customer : markers.carryCustomers()) result.put(customer, "CUSTOMER");
        // A player marked both ways keeps the CUSTOMER label, because carriers are added with
        // putIfAbsent.
        for (String carrier : markers.carriers()) result.putIfAbsent(carrier, "CARRIER");
        return Map.copyOf(result);
    }

    private static void syncParty(PartyState party) {
        // No session, or a different session id, clears all markers. The id is recorded so that
        // later updates of the same session only prune.
        if (party.sessionId() == null || !party.sessionId().equals(sessionId)) {
            sessionId = party.sessionId();
            publish(PartyMemberMarkers.empty());
            return;
        }
        publish(markers.retainMembers(party.members().keySet()));
    }

    private static void publish(PartyMemberMarkers next) {
        // Equal snapshots are dropped, so listeners hear only real changes.
        if (next.equals(markers)) return;
        markers = next;
        for (Consumer<PartyMemberMarkers> listener : LISTENERS) listener.accept(next);
    }
}
