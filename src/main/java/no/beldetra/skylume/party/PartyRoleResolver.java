/*
 * Applies a dungeon class reported by some source to a PartyMember, keeping a planned class and an
 * active class apart. resolvePlanned rejects LIVE_DUNGEON and keeps the member unless the source
 * may replace the current planned one; resolveActive accepts a known class only from LIVE_DUNGEON.
 * A null class, source or confidence defaults to UNKNOWN, and both methods return either the given
 * member or one built by its with-methods.
 */
package no.beldetra.skylume.party;

import java.util.Objects;

public final class PartyRoleResolver {
    public PartyMember resolvePlanned(PartyMember existing, DungeonClass dungeonClass, Integer classLevel,
                                      DungeonRoleSource source, RoleConfidence confidence, long now) {
        Objects.requireNonNull(existing, "existing");
        DungeonClass safeClass = Objects.requireNonNullElse(dungeonClass, DungeonClass.UNKNOWN);
        DungeonRoleSource safeSource = Objects.requireNonNullElse(source, DungeonRoleSource.UNKNOWN);
        RoleConfidence safeConfidence = Objects.requireNonNullElse(confidence, RoleConfidence.UNKNOWN);
        if (safeSource == DungeonRoleSource.LIVE_DUNGEON)
            throw new IllegalArgumentException("LIVE_DUNGEON belongs in the active class field");
        // A manually overridden member changes only for another MANUAL report.
        if (existing.manuallyOverridden() && safeSource != DungeonRoleSource.MANUAL) return existing;
        // An equal or higher priority replaces the planned class: over API_CACHE (3), PARTY_FINDER
        // (4) wins and LOCAL_CACHE (2) is ignored.
        if (priority(safeSource) < priority(existing.plannedClassSource())) return existing;
        // The boolean passed is true only for MANUAL reports.
        return existing.withPlannedClass(safeClass, classLevel, safeSource, safeConfidence,
                safeSource == DungeonRoleSource.MANUAL, now);
    }

    public PartyMember resolveActive(PartyMember existing, DungeonClass dungeonClass, Integer classLevel,
                                     DungeonRoleSource source, RoleConfidence confidence, long now) {
        Objects.requireNonNull(existing, "existing");
        DungeonRoleSource safeSource = Objects.requireNonNullElse(source, DungeonRoleSource.UNKNOWN);
        // A null or UNKNOWN class may come from any source.
        if (safeSource != DungeonRoleSource.LIVE_DUNGEON && dungeonClass != null && dungeonClass != DungeonClass.UNKNOWN)
            throw new IllegalArgumentException("Active class must come from LIVE_DUNGEON");
        return existing.withActiveClass(Objects.requireNonNullElse(dungeonClass, DungeonClass.UNKNOWN), classLevel,
                safeSource, Objects.requireNonNullElse(confidence, RoleConfidence.UNKNOWN), now);
    }

    /**
     * A new source in resolvePlanned never scores LIVE_DUNGEON's 6, since that source is rejected
     * first.
     */
    private static int priority(DungeonRoleSource source) {
        return switch (source) {
            case LIVE_DUNGEON -> 6;
            case MANUAL -> 5;
            case PARTY_FINDER -> 4;
            case API_CACHE -> 3;
            case LOCAL_CACHE -> 2;
            case UNKNOWN -> 1;
        };
    }
}
