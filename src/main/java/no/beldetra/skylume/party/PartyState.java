/*
 * Immutable snapshot of one party: session id and timestamps, lifecycle, the leader's normalized
 * name, members and pending invites keyed by normalized name, and the class setup. The compact
 * constructor fills in defaults for a null lifecycle, null maps and a null setup. It stores both
 * maps as unmodifiable insertion-ordered copies, so edits to the caller's maps do not show up in a
 * snapshot. Name lookups go through PartyMember.normalizeName, and the three composition methods
 * pass the members and setup to ClassComposition.
 */
package no.beldetra.skylume.party;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public record PartyState(
        UUID sessionId,
        PartyLifecycle lifecycle,
        long sessionStartedAt,
        long updatedAt,
        long refreshStartedAt,
        long lastSuccessfulRefreshAt,
        String leaderNormalizedName,
        Map<String, PartyMember> members,
        Map<String, String> pendingInvites,
        PartyClassSetup classSetup)
{
    public PartyState
    {
        lifecycle = Objects.requireNonNullElse(lifecycle, PartyLifecycle.NOT_IN_PARTY);
        // A null map becomes empty. The LinkedHashMap copy keeps the caller's iteration order, and
        // that order decides which member leader() and moderators() return first.
        members = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNullElse(members, Map.of())));
        pendingInvites = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNullElse(pendingInvites, Map.of())));
        classSetup = Objects.requireNonNullElse(classSetup, PartyClassSetup.oneOfEach());
    }

    public static PartyState empty(long now) {
        return empty(now, 0L);
    }

    /**
     * Both session timestamps start at now, and there is no session id or leader. refreshStartedAt
     * is 0, and the one-argument form also sets lastSuccessfulRefreshAt to 0.
     */
    public static PartyState empty(long now, long lastSuccessfulRefreshAt) {
        return new PartyState(
                null,
                PartyLifecycle.NOT_IN_PARTY,
                now,
                now,
                0L,
                lastSuccessfulRefreshAt,
                null,
                Map.of(),
                Map.of(),
                PartyClassSetup.oneOfEach());
    }

    /**
     * INVITED and NOT_IN_PARTY both count as not being in a party.
     */
    public boolean inParty() {
        return lifecycle == PartyLifecycle.ACTIVE || lifecycle == PartyLifecycle.REFRESHING;
    }

    public boolean refreshing() {
        return lifecycle == PartyLifecycle.REFRESHING;
    }

    public Optional<PartyMember> member(String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(members.get(PartyMember.normalizeName(playerName)));
    }

    /**
     * Uses the stored leader name while that member is still present. Otherwise it falls back to
     * the first member, in map order, whose rank is LEADER, and returns empty when neither exists.
     */
    public Optional<PartyMember> leader() {
        if (leaderNormalizedName != null) {
            var leader = members.get(leaderNormalizedName);
            if (leader != null) {
                return Optional.of(leader);
            }
        }
        return members.values().stream()
                .filter(member -> member.partyRank() == PartyRank.LEADER)
                .findFirst();
    }

    public List<PartyMember> moderators() {
        var result = new ArrayList<PartyMember>();
        for (var member : members.values()) {
            if (member.partyRank() == PartyRank.MODERATOR) {
                result.add(member);
            }
        }
        return List.copyOf(result);
    }

    public ClassComposition plannedComposition() {
        return ClassComposition.planned(members.values(), classSetup);
    }

    public ClassComposition activeComposition() {
        return ClassComposition.active(members.values(), classSetup);
    }

    public ClassComposition classComposition() {
        return ClassComposition.resolved(members.values(), classSetup);
    }
}
