/*
 * Builds sample party and carry-queue states populated with "Lume"-named test members and "[DEV
 * TEST]" orders. Party methods share one path: party() creates a roster from a scenario, and
 * addMember, removeLastTestMember and toggleFirstTestMemberOnline copy the current member map,
 * change one entry and rebuild the state through copyParty. carryQueue builds a fixed four-order
 * CarrySession, and addCarryCustomer appends one numbered order to an existing or empty session.
 * Every member and order gets a UUID derived from a fixed string by deterministicUuid, so repeated
 * calls produce the same ids, while party session ids are random. The class holds no mutable
 * state.
 */
package no.beldetra.skylume.dev;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.beldetra.skylume.carry.CarryCompletion;
import no.beldetra.skylume.carry.CarryCustomer;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarrySession;
import no.beldetra.skylume.carry.CarryStatus;
import no.beldetra.skylume.carry.DetectionConfidence;
import no.beldetra.skylume.carry.DetectionEvidence;
import no.beldetra.skylume.carry.DetectionEvidenceType;
import no.beldetra.skylume.carry.SlayerTier;
import no.beldetra.skylume.carry.SlayerType;
import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.DungeonRoleSource;
import no.beldetra.skylume.party.PartyClassSetup;
import no.beldetra.skylume.party.PartyLifecycle;
import no.beldetra.skylume.party.PartyMember;
import no.beldetra.skylume.party.PartyRank;
import no.beldetra.skylume.party.PartyState;
import no.beldetra.skylume.party.RoleConfidence;

/**
 * Static-only holder; the private constructor below stops instantiation.
 */
public final class DeveloperScenarioFactory {
    /**
     * One member per class (Mage, Tank, Healer, Berserk); with the local Archer leader this gives
     * five distinct classes. addMember also draws from this list in this order.
     */
    private static final List<MemberSpec> BALANCED = List.of(
            new MemberSpec("LumeMage", PartyRank.MODERATOR, DungeonClass.MAGE, 46, true),
            new MemberSpec("LumeTank", PartyRank.MEMBER, DungeonClass.TANK, 43, true),
            new MemberSpec("LumeHealer", PartyRank.MEMBER, DungeonClass.HEALER, 41, true),
            new MemberSpec("LumeBerserk", PartyRank.MEMBER, DungeonClass.BERSERK, 44, true));
    /**
     * Duplicates the local leader's Archer class, lacks Mage and Healer, and includes one member
     * whose class is UNKNOWN with a null level.
     */
    private static final List<MemberSpec> MISSING_DUPLICATE = List.of(
            new MemberSpec("LumeArcher2", PartyRank.MODERATOR, DungeonClass.ARCHER, 42, true),
            new MemberSpec("LumeTank", PartyRank.MEMBER, DungeonClass.TANK, 43, true),
            new MemberSpec("LumeBerserk", PartyRank.MEMBER, DungeonClass.BERSERK, 44, true),
            new MemberSpec("LumeUnknown", PartyRank.MEMBER, DungeonClass.UNKNOWN, null, true));

    private DeveloperScenarioFactory() {}

    /**
     * Inserts the local leader first, then the scenario's members, keyed by normalized name;
     * LinkedHashMap keeps that order, which removeLastTestMember and toggleFirstTestMemberOnline
     * rely on. If a spec name normalizes to the same key as the local name, that spec member
     * replaces the local entry while the leader key stays.
     */
    public static PartyState party(
            PartyScenario scenario, String localPlayerName, UUID localPlayerUuid, long now) {
        // Null or blank becomes "LocalPlayer"; otherwise surrounding spaces are trimmed, e.g. "
        // Player1 " becomes "Player1".
        String localName = safeLocalName(localPlayerName);
        LinkedHashMap<String, PartyMember> members = new LinkedHashMap<>();
        // The local player is always the leader, a level 47 Archer with MANUAL source and HIGH
        // confidence.
        PartyMember local = member(
                localName,
                localPlayerUuid,
                PartyRank.LEADER,
                DungeonClass.ARCHER,
                47,
                DungeonRoleSource.MANUAL,
                RoleConfidence.HIGH,
                true,
                now);
        members.put(local.normalizedName(), local);
        // The switch covers every PartyScenario constant; LIVE_DUNGEON reuses the BALANCED roster
        // and differs only in the step below.
        List<MemberSpec> additions =
                switch (scenario) {
                    case ONE_MEMBER -> List.of();
                    case BALANCED, LIVE_DUNGEON -> BALANCED;
                    case MISSING_AND_DUPLICATE -> MISSING_DUPLICATE;
                };
        // UUIDs come from the spec name, so the same test member keeps one UUID across calls; an
        // UNKNOWN class also gets UNKNOWN source and confidence.
        for (MemberSpec spec : additions) {
            PartyMember next =
                    member(
                            spec.name(),
                            deterministicUuid(spec.name()),
                            spec.rank(),
                            spec.dungeonClass(),
                            spec.level(),
                            spec.dungeonClass() == DungeonClass.UNKNOWN
                                    ? DungeonRoleSource.UNKNOWN
                                    : DungeonRoleSource.PARTY_FINDER,
                            spec.dungeonClass() == DungeonClass.UNKNOWN
                                    ? RoleConfidence.UNKNOWN
                                    : RoleConfidence.HIGH,
                            spec.online(),
                            now);
            members.put(next.normalizedName(), next);
        }
        // Gives every member an active class: the local player becomes a level 48 Mage, the others
        // keep their planned class and level, with 40 used when the level is null. With the
        // BALANCED roster this leaves two Mages (local and LumeMage) and no Archer.
        if (scenario == PartyScenario.LIVE_DUNGEON) {
            members.replaceAll(
                    (name, value) -> {
                        DungeonClass liveClass =
                                value.playerName().equals(localName)
                                        ? DungeonClass.MAGE
                                        : value.plannedClass();
                        int liveLevel =
                                value.playerName().equals(localName)
                                        ? 48
                                        : (value.classLevel() == null ? 40 : value.classLevel());
                        return value.withActiveClass(
                                liveClass,
                                liveLevel,
                                DungeonRoleSource.LIVE_DUNGEON,
                                RoleConfidence.CONFIRMED,
                                now);
                    });
        }
        // The session id is random on each call, unlike member UUIDs; the remaining arguments are
        // the start and update times, a zero value, the refresh time, the leader key, the members,
        // no pending invites and a one-of-each class setup.
        return new PartyState(
                UUID.randomUUID(),
                PartyLifecycle.ACTIVE,
                now,
                now,
                0L,
                now,
                local.normalizedName(),
                members,
                Map.of(),
                PartyClassSetup.oneOfEach());
    }

    /**
     * Starts from a fresh one-member party when current is null or not in a party. Picks the first
     * BALANCED spec not yet present, so four calls add Mage, Tank, Healer, Berserk in turn; after
     * that it adds LumeGuestN with the lowest free N, e.g. LumeGuest1, then LumeGuest2.
     */
    public static PartyState addMember(
            PartyState current, String localPlayerName, UUID localPlayerUuid, long now) {
        PartyState base =
                current != null && current.inParty()
                        ? current
                        : party(PartyScenario.ONE_MEMBER, localPlayerName, localPlayerUuid, now);
        // A copy, so the members map of the passed state is not changed.
        LinkedHashMap<String, PartyMember> members = new LinkedHashMap<>(base.members());
        MemberSpec spec =
                BALANCED.stream()
                        .filter(
                                candidate ->
                                        !members.containsKey(
                                                PartyMember.normalizeName(candidate.name())))
                        .findFirst()
                        .orElseGet(
                                () -> {
                                    int suffix = 1;
                                    while (members.containsKey(
                                            PartyMember.normalizeName("LumeGuest" + suffix))) {
                                        suffix++;
                                    }
                                    return new MemberSpec(
                                            "LumeGuest" + suffix,
                                            PartyRank.MEMBER,
                                            DungeonClass.UNKNOWN,
                                            null,
                                            true);
                                });
        PartyMember added =
                member(
                        spec.name(),
                        deterministicUuid(spec.name()),
                        spec.rank(),
                        spec.dungeonClass(),
                        spec.level(),
                        spec.dungeonClass() == DungeonClass.UNKNOWN
                                ? DungeonRoleSource.UNKNOWN
                                : DungeonRoleSource.PARTY_FINDER,
                        spec.dungeonClass() == DungeonClass.UNKNOWN
                                ? RoleConfidence.UNKNOWN
                                : RoleConfidence.HIGH,
                        spec.online(),
                        now);
        members.put(added.normalizedName(), added);
        return copyParty(base, members, now);
    }

    /**
     * Removes the latest-inserted member whose name starts with "Lume" (case-sensitive) and who is
     * not the leader. Null, empty or no match returns the given instance unchanged.
     */
    public static PartyState removeLastTestMember(PartyState current, long now) {
        if (current == null || current.members().isEmpty()) {
            return current;
        }
        LinkedHashMap<String, PartyMember> members = new LinkedHashMap<>(current.members());
        String remove = null;
        // The loop does not stop at a match; it keeps overwriting remove so the last matching key
        // in insertion order wins.
        for (var entry : members.entrySet()) {
            if (entry.getKey().equals(current.leaderNormalizedName())
                    || !entry.getValue().playerName().startsWith("Lume")) {
                continue;
            }
            remove = entry.getKey();
        }
        if (remove == null) {
            return current;
        }
        members.remove(remove);
        return copyParty(current, members, now);
    }

    /**
     * Flips the online flag of the first "Lume"-prefixed member in insertion order, which can be
     * the leader if its name has that prefix; with no match the same instance is returned.
     */
    public static PartyState toggleFirstTestMemberOnline(PartyState current, long now) {
        if (current == null) {
            return current;
        }
        LinkedHashMap<String, PartyMember> members = new LinkedHashMap<>(current.members());
        for (var entry : members.entrySet()) {
            if (!entry.getValue().playerName().startsWith("Lume")) {
                continue;
            }
            // setValue works on the copied LinkedHashMap, so the original state is untouched.
            entry.setValue(entry.getValue().withPresence(!entry.getValue().online(), now));
            return copyParty(current, members, now);
        }
        return current;
    }

    /**
     * Builds four orders whose eighth create argument matches each order's index in the list, 0 to
     * 3. The active order's payment of 12,500,000 equals its count 5 times its 2,500,000 amount.
     */
    public static CarrySession carryQueue(long now) {
        ArrayList<CarryOrder> orders = new ArrayList<>();
        CarryOrder active =
                CarryOrder.create(
                                deterministicUuid("dev-active-order"),
                                CarryCustomer.create("LumeMage", now),
                                SlayerType.VOIDGLOOM,
                                SlayerTier.IV,
                                5,
                                2_500_000L,
                                null,
                                0,
                                "[DEV TEST] Active paid customer",
                                now)
                        .withPayment(12_500_000L, 0L, now)
                        .withStatus(CarryStatus.ACTIVE, now);
        // Each addCompletion returns a new order that is reassigned. Four completions 45 s apart
        // land at now-180000, now-135000, now-90000 and now-45000 ms, leaving the count of 5 one
        // short; Math.max clamps times at 0 for a small now.
        for (int completed = 0; completed < 4; completed++) {
            active =
                    active.addCompletion(
                            completion(
                                    active, Math.max(0L, now - (4L - completed) * 45_000L)),
                            now);
        }
        orders.add(active);

        // Count 10 times 750,000 is 7,500,000 against a payment of 2,000,000; no status is set, so
        // it keeps the one create gives.
        CarryOrder waiting =
                CarryOrder.create(
                                deterministicUuid("dev-waiting-order"),
                                CarryCustomer.create("LumeTank", now),
                                SlayerType.REVENANT,
                                SlayerTier.V,
                                10,
                                750_000L,
                                null,
                                1,
                                "[DEV TEST] Partially paid queue entry",
                                now)
                        .withPayment(2_000_000L, 0L, now);
        orders.add(waiting);

        // Zero amount and no payment; only this order is set to PAUSED.
        CarryOrder paused =
                CarryOrder.create(
                                deterministicUuid("dev-paused-order"),
                                CarryCustomer.create("LumeHealer", now),
                                SlayerType.SVEN,
                                SlayerTier.IV,
                                5,
                                0L,
                                null,
                                2,
                                "[DEV TEST] Free paused order",
                                now)
                        .withStatus(CarryStatus.PAUSED, now);
        orders.add(paused);

        // Count 1 with one completion 90 s before now and a payment equal to its 1,000,000 amount.
        CarryOrder completed =
                CarryOrder.create(
                                deterministicUuid("dev-completed-order"),
                                CarryCustomer.create("LumeBerserk", now),
                                SlayerType.TARANTULA,
                                SlayerTier.IV,
                                1,
                                1_000_000L,
                                null,
                                3,
                                "[DEV TEST] Completed order",
                                now)
                        .withPayment(1_000_000L, 0L, now);
        completed =
                completed.addCompletion(
                        completion(completed, Math.max(0L, now - 90_000L)), now);
        orders.add(completed);

        // The two false flags are multi-carry and paused, in the order addCarryCustomer reads
        // them; the creation time is 15 minutes (900,000 ms) before now, clamped at 0.
        return new CarrySession(
                deterministicUuid("dev-carry-session"),
                false,
                false,
                orders,
                Math.max(0L, now - 900_000L),
                now);
    }

    /**
     * A null session becomes an empty one. The suffix starts at the order count plus one and rises
     * until neither its id nor its customer name is taken; after carryQueue's four orders the new
     * customer is LumeCarry5, or LumeCarry6 if LumeCarry5 exists. The position argument is the
     * count before adding, i.e. the new order's index.
     */
    public static CarrySession addCarryCustomer(CarrySession current, long now) {
        CarrySession base = current == null ? CarrySession.empty(now) : current;
        ArrayList<CarryOrder> orders = new ArrayList<>(base.queuedOrders());
        int suffix = orders.size() + 1;
        while (containsOrder(orders, suffix)) {
            suffix++;
        }
        String name = "LumeCarry" + suffix;
        CarryOrder order =
                CarryOrder.create(
                        deterministicUuid("dev-extra-order-" + suffix),
                        CarryCustomer.create(name, now),
                        SlayerType.VOIDGLOOM,
                        SlayerTier.IV,
                        5,
                        1_500_000L,
                        null,
                        orders.size(),
                        "[DEV TEST] Added from the sandbox",
                        now);
        orders.add(order);
        return new CarrySession(
                base.sessionId(),
                base.multiCarryEnabled(),
                base.paused(),
                orders,
                base.createdAt(),
                now);
    }

    /**
     * Keeps the leader key only while it is still in the map, otherwise null. Reuses the session
     * id or makes a random one if it is null, forces ACTIVE, sets the update time to now, and
     * carries over start time, refresh time, invites and class setup.
     */
    private static PartyState copyParty(
            PartyState current, Map<String, PartyMember> members, long now) {
        String leader = current.leaderNormalizedName();
        if (leader != null && !members.containsKey(leader)) {
            leader = null;
        }
        return new PartyState(
                current.sessionId() == null ? UUID.randomUUID() : current.sessionId(),
                PartyLifecycle.ACTIVE,
                current.sessionStartedAt(),
                now,
                0L,
                current.lastSuccessfulRefreshAt(),
                leader,
                members,
                current.pendingInvites(),
                current.classSetup());
    }

    /**
     * Identity and rank are always set. A planned class is applied only for a known class, and its
     * boolean is true only for MANUAL source, which in party() is only the local leader. Presence
     * is written only for offline members.
     */
    private static PartyMember member(
            String name,
            UUID uuid,
            PartyRank rank,
            DungeonClass dungeonClass,
            Integer level,
            DungeonRoleSource source,
            RoleConfidence confidence,
            boolean online,
            long now) {
        PartyMember member = PartyMember.create(name, now).withIdentity(uuid, name, now).withRank(rank, now);
        if (dungeonClass != DungeonClass.UNKNOWN) {
            member =
                    member.withPlannedClass(
                            dungeonClass,
                            level,
                            source,
                            confidence,
                            source == DungeonRoleSource.MANUAL,
                            now);
        }
        if (!online) {
            member = member.withPresence(false, now);
        }
        return member;
    }

    /**
     * Wraps a single manual-confirmation evidence item; its key combines order id and completion
     * time, so completions of one order at different times get distinct keys.
     */
    private static CarryCompletion completion(CarryOrder order, long completedAt) {
        DetectionEvidence evidence =
                new DetectionEvidence(
                        DetectionEvidenceType.MANUAL_CONFIRMATION,
                        "DEV_SANDBOX",
                        "Local developer preview completion",
                        "dev:" + order.orderId() + ":" + completedAt,
                        completedAt,
                        DetectionConfidence.CONFIRMED);
        return new CarryCompletion(
                order.orderId(),
                order.customer().playerName(),
                order.slayerType(),
                order.slayerTier(),
                completedAt,
                DetectionConfidence.CONFIRMED,
                List.of(evidence));
    }

    /**
     * Treats a suffix as taken if its derived order id matches or any customer name equals
     * "LumeCarry"+suffix ignoring case.
     */
    private static boolean containsOrder(List<CarryOrder> orders, int suffix) {
        String name = "LumeCarry" + suffix;
        UUID id = deterministicUuid("dev-extra-order-" + suffix);
        return orders.stream()
                .anyMatch(
                        order ->
                                order.orderId().equals(id)
                                        || order.customer().playerName().equalsIgnoreCase(name));
    }

    private static String safeLocalName(String value) {
        return value == null || value.isBlank() ? "LocalPlayer" : value.trim();
    }

    /**
     * Name-based UUID over the UTF-8 bytes of a prefixed string: the same input always yields the
     * same UUID, and the prefix separates these ids from UUIDs derived from the bare string.
     */
    private static UUID deterministicUuid(String value) {
        return UUID.nameUUIDFromBytes(("skylume-dev:" + value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * LIVE_DUNGEON uses the BALANCED roster plus active-class overrides.
     */
    public enum PartyScenario {
        ONE_MEMBER,
        BALANCED,
        MISSING_AND_DUPLICATE,
        LIVE_DUNGEON
    }

    /**
     * level is nullable; a null level feeds the 40 fallback in the LIVE_DUNGEON step.
     */
    private record MemberSpec(
            String name,
            PartyRank rank,
            DungeonClass dungeonClass,
            Integer level,
            boolean online) {}
}
