package no.beldetra.skylume.party;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the Party HUD draws for one party state: the members sorted and capped by the options, the
 * hidden rest as a count, the resolved class composition and the missing classes.
 */
public record PartyHudViewModel(
        int memberCount,
        int targetSize,
        boolean refreshing,
        PartyHudOptions options,
        List<MemberRow> visibleMembers,
        int hiddenMemberCount,
        ClassComposition composition,
        List<DungeonClass> missingClasses) {
    /**
     * Fixed column order without UNKNOWN; List.of is immutable, so displayClasses can hand it out
     * directly.
     */
    private static final List<DungeonClass> DISPLAY_CLASSES = List.of(DungeonClass.ARCHER, DungeonClass.MAGE,
            DungeonClass.TANK, DungeonClass.HEALER, DungeonClass.BERSERK);

    /**
     * One HUD row. carryLabel is the member's carry label, empty when none; carrying is whether
     * there is one.
     */
    public record MemberRow(PartyMember member, boolean carrying, String carryLabel) {
    }

    /** The five real classes in class order, without UNKNOWN. */
    public static List<DungeonClass> displayClasses() {
        return DISPLAY_CLASSES;
    }

    /**
     * Builds the model from a party state. Carry labels are looked up by normalized name; a blank
     * label counts as none.
     */
    public static PartyHudViewModel from(PartyState state, PartyHudOptions options,
                                         Map<String, String> labelsByNormalizedName) {
        // Copied into a list so sorting never reorders the state's own map.
        List<PartyMember> members = new ArrayList<>(state.members().values());
        members.sort(order(options.sortMode()));
        List<MemberRow> rows = new ArrayList<>();
        // maxMembers must not be negative or subList throws; 0 hides everyone, and a cap above the
        // member count shows all.
        for (PartyMember member : members.subList(0, Math.min(members.size(), options.maxMembers()))) {
            // A member without an entry gets "" and so carrying is false; a whitespace-only label
            // also counts as none.
            String label = labelsByNormalizedName.getOrDefault(member.normalizedName(), "");
            rows.add(new MemberRow(member, !label.isBlank(), label));
        }
        ClassComposition composition = state.classComposition();
        List<DungeonClass> missing = new ArrayList<>();
        // Each missing class is repeated by its count: {TANK=2, HEALER=1} gives [TANK, TANK,
        // HEALER].
        composition.missingClasses().forEach((dungeonClass, count) -> {
            for (int index = 0; index < count; index++) missing.add(dungeonClass);
        });
        // The hidden count is everyone cut off by the cap: 7 members with maxMembers 5 gives 2.
        return new PartyHudViewModel(members.size(), targetSize(state.classSetup()), state.refreshing(), options,
                List.copyOf(rows), members.size() - rows.size(), composition, List.copyOf(missing));
    }

    /**
     * A sample party for the HUD editor: a live leader, a Party Finder moderator, a carry customer,
     * a member without a level and an offline member without a class.
     */
    public static PartyHudViewModel preview(long now, PartyHudOptions options) {
        Map<String, PartyMember> members = new LinkedHashMap<>();
        // Join times now-5 to now-1 give the sample a fixed join order.
        PartyMember leader = PartyMember.create("PlayerOne", now - 5).withRank(PartyRank.LEADER, now)
                .withActiveClass(DungeonClass.MAGE, 42, DungeonRoleSource.LIVE_DUNGEON, RoleConfidence.CONFIRMED, now);
        PartyMember moderator = PartyMember.create("PlayerTwo", now - 4).withRank(PartyRank.MODERATOR, now)
                .withPlannedClass(DungeonClass.ARCHER, 38, DungeonRoleSource.PARTY_FINDER, RoleConfidence.HIGH, false, now);
        PartyMember customer = PartyMember.create("PlayerThree", now - 3)
                .withPlannedClass(DungeonClass.TANK, 35, DungeonRoleSource.PARTY_FINDER, RoleConfidence.HIGH, false, now);
        PartyMember healer = PartyMember.create("PlayerFour", now - 2)
                .withPlannedClass(DungeonClass.HEALER, null, DungeonRoleSource.MANUAL, RoleConfidence.CONFIRMED, true, now);
        PartyMember offline = PartyMember.create("PlayerFive", now - 1).withPresence(false, now);
        for (PartyMember member : List.of(leader, moderator, customer, healer, offline)) {
            members.put(member.normalizedName(), member);
        }
        // nameUUIDFromBytes is deterministic, so every preview gets the same party id.
        PartyState state = new PartyState(UUID.nameUUIDFromBytes("preview".getBytes(StandardCharsets.UTF_8)), PartyLifecycle.ACTIVE, now, now,
                0L, now, leader.normalizedName(), members, Map.of(), PartyClassSetup.oneOfEach());
        // Only the customer has a label, so exactly one preview row shows as carrying.
        return from(state, options, Map.of(customer.normalizedName(), "[A$] 2/5"));
    }

    /** Five for the fixed modes; a custom setup wants the sum of its counts, at least 1. */
    private static int targetSize(PartyClassSetup setup) {
        if (setup.mode() != PartyCompositionMode.CUSTOM) return 5;
        // Counts {MAGE=2, TANK=1} give 3; an empty or all-zero setup still gives 1.
        return Math.max(1, setup.desiredCounts().values().stream().mapToInt(Integer::intValue).sum());
    }

    private static Comparator<PartyMember> order(PartyHudSortMode sortMode) {
        Comparator<PartyMember> byJoin = Comparator.comparingLong(PartyMember::joinedAt)
                .thenComparing(PartyMember::normalizedName);
        return switch (sortMode) {
            // Sorting uses ordinals, so reordering the PartyRank or DungeonClass constants changes
            // the HUD order.
            case PARTY_RANK -> Comparator.comparingInt((PartyMember member) -> member.partyRank().ordinal()).thenComparing(byJoin);
            case CLASS -> Comparator.comparingInt((PartyMember member) -> member.resolvedClass().ordinal()).thenComparing(byJoin);
            case JOIN_ORDER -> byJoin;
        };
    }
}
