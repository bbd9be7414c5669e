package no.beldetra.skylume.party;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * One party member with two class slots. The planned slot holds the class the member is expected
 * to play (manual choice, Party Finder, caches); the active slot holds the class read live from
 * the dungeon tab list. classLevel is shared by both slots and keeps the last level seen.
 * Immutable with value equality, so an unchanged member does not republish the party state.
 * Timestamps are clock millis; 0 means never.
 */
public record PartyMember(
        String playerName,
        String normalizedName,
        String displayName,
        UUID uuid,
        PartyRank partyRank,
        boolean online,
        long joinedAt,
        long lastSeenAt,
        DungeonClass plannedClass,
        DungeonRoleSource plannedClassSource,
        RoleConfidence plannedClassConfidence,
        long plannedClassUpdatedAt,
        boolean manuallyOverridden,
        DungeonClass activeClass,
        DungeonRoleSource activeClassSource,
        RoleConfidence activeClassConfidence,
        long activeClassUpdatedAt,
        Integer classLevel) {
    /**
     * Every input is normalized here, so members built from differently spaced names or null enums
     * compare equal. Timestamps take part in equals too, so an update that only stamps now still
     * gives a different member.
     */
    public PartyMember {
        // A blank name is the only rejected input; every other field has a fallback.
        if (playerName == null || playerName.isBlank()) throw new IllegalArgumentException("playerName is required");
        // Trimmed first so the key and the fallback display name both come from the trimmed name.
        playerName = playerName.trim();
        // The key is always derived from the name, so it can never disagree with normalizeName.
        normalizedName = normalizeName(playerName);
        displayName = displayName == null || displayName.isBlank() ? playerName : displayName.trim();
        // Null enums become MEMBER or UNKNOWN, so readers can compare constants without null
        // checks.
        partyRank = Objects.requireNonNullElse(partyRank, PartyRank.MEMBER);
        plannedClass = Objects.requireNonNullElse(plannedClass, DungeonClass.UNKNOWN);
        plannedClassSource = Objects.requireNonNullElse(plannedClassSource, DungeonRoleSource.UNKNOWN);
        plannedClassConfidence = Objects.requireNonNullElse(plannedClassConfidence, RoleConfidence.UNKNOWN);
        activeClass = Objects.requireNonNullElse(activeClass, DungeonClass.UNKNOWN);
        activeClassSource = Objects.requireNonNullElse(activeClassSource, DungeonRoleSource.UNKNOWN);
        activeClassConfidence = Objects.requireNonNullElse(activeClassConfidence, RoleConfidence.UNKNOWN);
    }

    /**
     * The key every party, carry and dungeon map uses for a player: trimmed and lower-cased with
     * Locale.ROOT. Null gives an empty key.
     */
    public static String normalizeName(String playerName) {
        // Locale.ROOT keeps keys the same on every system locale; with a Turkish locale, for
        // example, "I" would lower-case to a dotless i.
        return playerName == null ? "" : playerName.trim().toLowerCase(Locale.ROOT);
    }

    /** A new, online MEMBER with no known class, joined and seen at now. */
    public static PartyMember create(String playerName, long now) {
        // normalizedName is passed as null because the constructor derives it anyway.
        return new PartyMember(playerName, null, playerName, null, PartyRank.MEMBER, true, now, now,
                DungeonClass.UNKNOWN, DungeonRoleSource.UNKNOWN, RoleConfidence.UNKNOWN, 0L, false,
                DungeonClass.UNKNOWN, DungeonRoleSource.UNKNOWN, RoleConfidence.UNKNOWN, 0L, null);
    }

    /** A null UUID or blank display name keeps the known one. The member counts as seen. */
    public PartyMember withIdentity(UUID newUuid, String newDisplayName, long now) {
        // joinedAt passes through unchanged here and in every other with-method; only create sets
        // it.
        return new PartyMember(playerName, normalizedName,
                newDisplayName == null || newDisplayName.isBlank() ? displayName : newDisplayName,
                newUuid == null ? uuid : newUuid, partyRank, online, joinedAt, seen(now),
                plannedClass, plannedClassSource, plannedClassConfidence, plannedClassUpdatedAt, manuallyOverridden,
                activeClass, activeClassSource, activeClassConfidence, activeClassUpdatedAt, classLevel);
    }

    public PartyMember withRank(PartyRank rank, long now) {
        // Counts as seen only while online, as seen() decides.
        return new PartyMember(playerName, normalizedName, displayName, uuid, rank, online, joinedAt, seen(now),
                plannedClass, plannedClassSource, plannedClassConfidence, plannedClassUpdatedAt, manuallyOverridden,
                activeClass, activeClassSource, activeClassConfidence, activeClassUpdatedAt, classLevel);
    }

    /** Replaces the planned slot. A null level keeps the known level. */
    public PartyMember withPlannedClass(DungeonClass dungeonClass, Integer level, DungeonRoleSource source,
                                        RoleConfidence confidence, boolean manualOverride, long now) {
        // Unlike the active slot, a planned change leaves lastSeenAt alone. The manual flag is
        // replaced by the argument, not combined with the old one.
        return new PartyMember(playerName, normalizedName, displayName, uuid, partyRank, online, joinedAt, lastSeenAt,
                dungeonClass, source, confidence, now, manualOverride,
                activeClass, activeClassSource, activeClassConfidence, activeClassUpdatedAt,
                level == null ? classLevel : level);
    }

    /** Replaces the active slot. A null level keeps the known level. The member counts as seen. */
    public PartyMember withActiveClass(DungeonClass dungeonClass, Integer level, DungeonRoleSource source,
                                       RoleConfidence confidence, long now) {
        // activeClassUpdatedAt becomes now even when the class is unchanged.
        return new PartyMember(playerName, normalizedName, displayName, uuid, partyRank, online, joinedAt, seen(now),
                plannedClass, plannedClassSource, plannedClassConfidence, plannedClassUpdatedAt, manuallyOverridden,
                dungeonClass, source, confidence, now, level == null ? classLevel : level);
    }

    /**
     * Drops the manual flag and lowers a MANUAL planned class to UNKNOWN source with LOW
     * confidence, so the class stays as a hint and any other source may replace it.
     */
    public PartyMember clearManualOverride(long now) {
        // Only a MANUAL source is lowered; any other source keeps its source and confidence. In
        // every case the flag clears and plannedClassUpdatedAt becomes now.
        boolean manual = plannedClassSource == DungeonRoleSource.MANUAL;
        return new PartyMember(playerName, normalizedName, displayName, uuid, partyRank, online, joinedAt, lastSeenAt,
                plannedClass, manual ? DungeonRoleSource.UNKNOWN : plannedClassSource,
                manual ? RoleConfidence.LOW : plannedClassConfidence, now, false,
                activeClass, activeClassSource, activeClassConfidence, activeClassUpdatedAt, classLevel);
    }

    /** Empties the active slot; the planned slot and the level stay. */
    public PartyMember clearActiveClass(long now) {
        // After this liveActive is false, so every resolved getter reads the planned slot.
        return new PartyMember(playerName, normalizedName, displayName, uuid, partyRank, online, joinedAt, lastSeenAt,
                plannedClass, plannedClassSource, plannedClassConfidence, plannedClassUpdatedAt, manuallyOverridden,
                DungeonClass.UNKNOWN, DungeonRoleSource.UNKNOWN, RoleConfidence.UNKNOWN, now, classLevel);
    }

    /** Going online or offline both stamp lastSeenAt with now. */
    public PartyMember withPresence(boolean nowOnline, long now) {
        // Unlike seen(), this stamps now even when the member goes offline.
        return new PartyMember(playerName, normalizedName, displayName, uuid, partyRank, nowOnline, joinedAt, now,
                plannedClass, plannedClassSource, plannedClassConfidence, plannedClassUpdatedAt, manuallyOverridden,
                activeClass, activeClassSource, activeClassConfidence, activeClassUpdatedAt, classLevel);
    }

    /** "L" for the leader, "M" for a moderator, empty for a member. */
    public String partyRankSymbol() {
        return partyRank.symbol();
    }

    /** The active class while a live reading is held, otherwise the planned class. */
    public DungeonClass resolvedClass() {
        // An active class from any source other than LIVE_DUNGEON is ignored in favour of the
        // planned class.
        return liveActive() ? activeClass : plannedClass;
    }

    public DungeonRoleSource resolvedClassSource() {
        return liveActive() ? activeClassSource : plannedClassSource;
    }

    public RoleConfidence resolvedClassConfidence() {
        return liveActive() ? activeClassConfidence : plannedClassConfidence;
    }

    /** When the resolved class was set; 0 or less means unknown. */
    public long resolvedClassUpdatedAt() {
        return liveActive() ? activeClassUpdatedAt : plannedClassUpdatedAt;
    }

    private boolean liveActive() {
        // Both conditions are needed: an UNKNOWN class from the live source does not hide the
        // planned class.
        return activeClass != DungeonClass.UNKNOWN && activeClassSource == DungeonRoleSource.LIVE_DUNGEON;
    }

    /** An offline member is not seen by an update about them. */
    private long seen(long now) {
        // While offline, lastSeenAt keeps the last time the member was seen online.
        return online ? now : lastSeenAt;
    }
}
