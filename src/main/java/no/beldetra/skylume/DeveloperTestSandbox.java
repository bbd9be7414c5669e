/*
 * Swaps the real party roster and carry session for generated test scenarios and keeps snapshots
 * of the real state so it can be put back later. Every mutating action except
 * removeLastPartyMember and restoreOriginalState first calls begin, which takes the snapshots only
 * when the sandbox is inactive, so later loads never overwrite the saved originals. Two flags
 * record whether the live party or carry data already comes from a scenario. Builders extend the
 * live snapshot when the flag is set, and otherwise start from a fresh base so real data is never
 * mixed with mock data. restoreOriginalState writes the snapshots back and resets every flag, so
 * the next action captures the state anew.
 */
package no.beldetra.skylume;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarrySession;
import no.beldetra.skylume.carry.DetectionConfidence;
import no.beldetra.skylume.carry.DetectionEvidence;
import no.beldetra.skylume.dev.DeveloperScenarioFactory;
import no.beldetra.skylume.party.PartyState;

/** Replaces observed domain state with local test data and restores the original state on demand. */
public final class DeveloperTestSandbox {
    /**
     * Real state captured by begin on entering the sandbox; cleared to null by
     * restoreOriginalState.
     */
    private static PartyState originalParty;
    private static CarrySession originalCarry;
    private static boolean active;
    /**
     * True once the live party state holds scenario data rather than the real roster, which lets
     * member edits build on the current snapshot.
     */
    private static boolean partyScenarioLoaded;
    private static boolean carryScenarioLoaded;

    private DeveloperTestSandbox() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void loadFullDemo() {
        begin();
        long now = System.currentTimeMillis();
        // Both scenarios are built with the same timestamp.
        PartyRoster.stateService().restore(DeveloperScenarioFactory.party(DeveloperScenarioFactory.PartyScenario.BALANCED, localName(), localUuid(), now));
        CarryTracker.sessionService().restore(DeveloperScenarioFactory.carryQueue(now));
        partyScenarioLoaded = carryScenarioLoaded = true;
    }

    public static void loadParty(DeveloperScenarioFactory.PartyScenario scenario) {
        begin();
        PartyRoster.stateService().restore(DeveloperScenarioFactory.party(scenario, localName(), localUuid(), System.currentTimeMillis()));
        partyScenarioLoaded = true;
    }

    public static void addPartyMember() {
        begin();
        long now = System.currentTimeMillis();
        // Without a loaded scenario the real roster is not extended; a one-member scenario becomes
        // the base instead.
        PartyState base = partyScenarioLoaded ? PartyRoster.stateService().snapshot() :
                DeveloperScenarioFactory.party(DeveloperScenarioFactory.PartyScenario.ONE_MEMBER, localName(), localUuid(), now);
        PartyRoster.stateService().restore(DeveloperScenarioFactory.addMember(base, localName(), localUuid(), now));
        partyScenarioLoaded = true;
    }

    public static void removeLastPartyMember() {
        // Does nothing unless a party scenario is loaded, so it never edits the real roster and
        // never starts the sandbox on its own.
        if (!active || !partyScenarioLoaded) { return; }
        PartyRoster.stateService().restore(DeveloperScenarioFactory.removeLastTestMember(
                PartyRoster.stateService().snapshot(), System.currentTimeMillis()));
    }

    public static void toggleMemberOnline() {
        begin();
        // Toggling needs test members to act on, so a balanced party is loaded first when none is
        // in place.
        if (!partyScenarioLoaded) { loadParty(DeveloperScenarioFactory.PartyScenario.BALANCED); }
        PartyRoster.stateService().restore(DeveloperScenarioFactory.toggleFirstTestMemberOnline(
                PartyRoster.stateService().snapshot(), System.currentTimeMillis()));
    }

    public static void loadCarryQueue() {
        begin();
        long now = System.currentTimeMillis();
        // A carry queue always comes with a scenario party; an already loaded party scenario is
        // kept as it is.
        if (!partyScenarioLoaded) {
            PartyRoster.stateService().restore(DeveloperScenarioFactory.party(DeveloperScenarioFactory.PartyScenario.BALANCED, localName(), localUuid(), now));
            partyScenarioLoaded = true;
        }
        CarryTracker.sessionService().restore(DeveloperScenarioFactory.carryQueue(now));
        carryScenarioLoaded = true;
    }

    public static void addCarryCustomer() {
        begin();
        long now = System.currentTimeMillis();
        CarrySession base = carryScenarioLoaded ? CarryTracker.sessionService().snapshot() : CarrySession.empty(now);
        CarryTracker.sessionService().restore(DeveloperScenarioFactory.addCarryCustomer(base, now));
        carryScenarioLoaded = true;
    }

    public static boolean advanceActiveCarry() {
        begin();
        // With no scenario or no active order, the whole queue scenario is reloaded, which
        // replaces any customers added since.
        if (!carryScenarioLoaded || CarryTracker.sessionService().snapshot().activeOrders().isEmpty()) {
            loadCarryQueue();
        }
        Optional<CarryOrder> activeOrder = CarryTracker.sessionService().snapshot().activeOrders().stream().findFirst();
        // Only the first active order is checked; returns false without recording anything when
        // there is none or its remaining carries are zero.
        if (activeOrder.isEmpty() || activeOrder.get().remainingCarries() == 0) { return false; }
        long now = System.currentTimeMillis();
        CarryTracker.sessionService().completeActive(new DetectionEvidence(
                "DEV_SANDBOX", "Local completion button", now, DetectionConfidence.CONFIRMED));
        return true;
    }

    public static boolean payNextOutstandingOrder() {
        begin();
        if (!carryScenarioLoaded) { loadCarryQueue(); }
        // Takes the first queued order that still owes coins and records a payment of exactly its
        // outstanding amount.
        Optional<CarryOrder> target = CarryTracker.sessionService().snapshot().queuedOrders().stream()
                .filter(order -> order.outstandingAmount() > 0L).findFirst();
        if (target.isEmpty()) { return false; }
        CarryOrder order = target.get();
        CarryTracker.sessionService().recordPayment(order.orderId(), order.outstandingAmount());
        return true;
    }

    public static void restoreOriginalState() {
        // No-op outside the sandbox, where the snapshots are not set.
        if (!active) { return; }
        PartyState party = originalParty;
        CarrySession carry = originalCarry;
        if (party != null) { PartyRoster.stateService().restore(party); }
        // The carry snapshot is handed to CarryTracker.endDeveloperSandbox, pairing with
        // beginDeveloperSandbox in begin, rather than passed to restore directly.
        CarryTracker.endDeveloperSandbox(carry);
        originalParty = null;
        originalCarry = null;
        active = false;
        partyScenarioLoaded = carryScenarioLoaded = false;
    }

    /**
     * Reads the live state, so it counts scenario data while the sandbox is active and real data
     * otherwise.
     */
    public static int partyMemberCount() {
        return PartyRoster.stateService().snapshot().members().size();
    }

    public static int carryOrderCount() {
        return CarryTracker.sessionService().snapshot().orders().size();
    }

    private static void begin() {
        // Repeat calls keep the first snapshot taken in this sandbox session.
        if (active) { return; }
        originalParty = PartyRoster.stateService().snapshot();
        originalCarry = CarryTracker.sessionService().snapshot();
        CarryTracker.beginDeveloperSandbox();
        active = true;
    }

    private static String localName() {
        Minecraft client = Minecraft.getInstance();
        // Falls back to the account name when there is no player entity, i.e. outside a world.
        return client.player == null ? client.getUser().getName() : client.player.getName().getString();
    }

    private static UUID localUuid() {
        Minecraft client = Minecraft.getInstance();
        // Yields null outside a world; the value is passed to the scenario factory unchanged.
        return client.player == null ? null : client.player.getUUID();
    }
}
