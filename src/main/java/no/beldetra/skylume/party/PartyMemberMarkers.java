package no.beldetra.skylume.party;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Party Manager's local carry markers: which members are marked as carry customers and which
 * as carriers. Names are stored normalized, so a marker set by display name is found and pruned by
 * roster key. Immutable with value equality; every change returns a new instance.
 */
public record PartyMemberMarkers(Set<String> carryCustomers, Set<String> carriers) {
    public PartyMemberMarkers {
        // Set.copyOf makes the sets unmodifiable and throws on a null set or a null entry; the
        // stored iteration order is unspecified.
        carryCustomers = Set.copyOf(carryCustomers);
        carriers = Set.copyOf(carriers);
    }

    public static PartyMemberMarkers empty() {
        return new PartyMemberMarkers(Set.of(), Set.of());
    }

    public PartyMemberMarkers toggleCarryCustomer(String playerName) {
        return new PartyMemberMarkers(toggle(carryCustomers, playerName), carriers);
    }

    public PartyMemberMarkers toggleCarrier(String playerName) {
        return new PartyMemberMarkers(carryCustomers, toggle(carriers, playerName));
    }

    /** Drops the markers of players whose normalized name is not in the given set. */
    public PartyMemberMarkers retainMembers(Set<String> normalizedNames) {
        Set<String> customers = new LinkedHashSet<>(carryCustomers);
        Set<String> carrierNames = new LinkedHashSet<>(carriers);
        // The given names must already be normalized; they are compared as they are.
        customers.retainAll(normalizedNames);
        carrierNames.retainAll(normalizedNames);
        return new PartyMemberMarkers(customers, carrierNames);
    }

    public boolean isCarryCustomer(String playerName) {
        return carryCustomers.contains(PartyMember.normalizeName(playerName));
    }

    public boolean isCarrier(String playerName) {
        return carriers.contains(PartyMember.normalizeName(playerName));
    }

    private static Set<String> toggle(Set<String> names, String playerName) {
        String key = PartyMember.normalizeName(playerName);
        Set<String> next = new LinkedHashSet<>(names);
        // remove reports whether the key was there: present means the marker is switched off,
        // absent means it is added.
        if (!next.remove(key)) next.add(key);
        return next;
    }
}
