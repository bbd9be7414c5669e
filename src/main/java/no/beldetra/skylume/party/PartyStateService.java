/*
 * Keeps the current PartyState and replaces it with a new immutable state on each party event.
 * Every change runs in a task handed to clientThread.dispatch: the task reads the state, edits
 * copies of the member and invite maps, builds the next state with copy, ensureSession or
 * startFreshSession, and passes it to publish, which stores it and notifies subscribers. A refresh
 * cycle starts with beginRefresh and ends with completeRefresh, completeRefreshNotInParty or
 * failRefresh. The lifecycleBeforeRefresh field holds the lifecycle that failRefresh goes back to.
 * A session id is created lazily by the first member-level change that needs one.
 */
package no.beldetra.skylume.party;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import no.beldetra.skylume.state.ClientThreadExecutor;
import no.beldetra.skylume.state.StateSubscription;

public final class PartyStateService
{
    private final ClientThreadExecutor clientThread;
    private final LongSupplier clock;
    private final PartyRoleResolver roleResolver;
    /**
     * publish iterates over a snapshot of this list, so a listener that subscribes or unsubscribes
     * during a notification causes no ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Consumer<PartyState>> listeners = new CopyOnWriteArrayList<>();
    /**
     * It is volatile so that snapshot() and the checks outside dispatch, in setClassSetup and
     * observeDungeonRoster, see the latest published reference.
     */
    private volatile PartyState state;
    /**
     * Set by beginRefresh and reset by the completion methods, reset and restore. Because
     * beginRefresh returns early while a refresh is running, it never stores REFRESHING here.
     */
    private PartyLifecycle lifecycleBeforeRefresh = PartyLifecycle.NOT_IN_PARTY;

    public PartyStateService(ClientThreadExecutor clientThread)
    {
        this(clientThread, System::currentTimeMillis, new PartyRoleResolver());
    }

    public PartyStateService(ClientThreadExecutor clientThread, LongSupplier clock, PartyRoleResolver roleResolver)
    {
        this.clientThread = Objects.requireNonNull(clientThread);
        this.clock = Objects.requireNonNull(clock);
        this.roleResolver = Objects.requireNonNull(roleResolver);
        // The first state has no session and a lastSuccessfulRefreshAt of 0.
        this.state = PartyState.empty(clock.getAsLong());
    }

    public PartyState snapshot()
    {
        return state;
    }

    /**
     * The listener is registered before the current state is dispatched. The emitted value is
     * whatever state holds when the task runs, not when subscribe was called. Adding the same
     * listener twice delivers each state twice, and each returned handle removes one registration.
     */
    public StateSubscription subscribe(Consumer<PartyState> listener, boolean emitCurrent)
    {
        Objects.requireNonNull(listener);
        listeners.add(listener);
        if (emitCurrent)
        {
            clientThread.dispatch(() -> listener.accept(state));
        }
        return () -> listeners.remove(listener);
    }

    /**
     * Always starts a new session id, even when already in a party. It drops the existing members
     * and leader but keeps the pending invites and class setup. The local player becomes the only
     * member, with rank LEADER. refreshStartedAt is set to 0 and the lifecycle to ACTIVE, even if
     * a refresh was running.
     */
    public void createParty(String localPlayerName, UUID uuid, String displayName)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = startFreshSession(state, now);
            var members = mutableMembers(current);
            var local = PartyMember.create(localPlayerName, now)
                    .withIdentity(uuid, displayName, now)
                    .withRank(PartyRank.LEADER, now);
            members.put(local.normalizedName(), local);
            publish(copy(current, PartyLifecycle.ACTIVE, members, current.pendingInvites(), local.normalizedName(), now, 0L, current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * If displayName is null, the raw playerName is stored. A second invite for the same
     * normalized name overwrites the first. The lifecycle becomes INVITED only for an incoming
     * invite while not in a party: NOT_IN_PARTY with an incoming invite gives INVITED, while
     * ACTIVE with an incoming invite stays ACTIVE. No session id is created here.
     */
    public void recordInvite(String playerName, String displayName, boolean incoming)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = state;
            var invites = mutableInvites(current);
            invites.put(PartyMember.normalizeName(playerName), displayName == null ? playerName : displayName);
            var lifecycle = incoming && !current.inParty() ? PartyLifecycle.INVITED : current.lifecycle();
            publish(copy(current, lifecycle, current.members(), invites, current.leaderNormalizedName(), now, current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * An existing member keeps its rank and class data, and only its identity is updated. A new
     * member is created first. The matching pending invite is removed, and INVITED or NOT_IN_PARTY
     * moves to ACTIVE, while REFRESHING stays REFRESHING.
     */
    public void addOrUpdateMember(String playerName, UUID uuid, String displayName)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = ensureSession(state, now);
            var members = mutableMembers(current);
            var invites = mutableInvites(current);
            String key = PartyMember.normalizeName(playerName);
            var existing = members.get(key);
            var updated = existing == null
                    ? PartyMember.create(playerName, now).withIdentity(uuid, displayName, now)
                    : existing.withIdentity(uuid, displayName, now);
            members.put(key, updated);
            invites.remove(key);
            publish(copy(current, activeLifecycle(current), members, invites, current.leaderNormalizedName(), now,
                    current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * An unknown name publishes nothing. Removing the stored leader clears leaderNormalizedName.
     * The lifecycle is kept even if the party becomes empty.
     */
    public void removeMember(String playerName)
    {
        clientThread.dispatch(() ->
        {
            var current = state;
            String key = PartyMember.normalizeName(playerName);
            var members = mutableMembers(current);
            if (members.remove(key) == null)
            {
                return;
            }
            String leader = key.equals(current.leaderNormalizedName()) ? null : current.leaderNormalizedName();
            publish(copy(current, current.lifecycle(), members, current.pendingInvites(), leader, clock.getAsLong(), current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * Every other member ranked LEADER is demoted to MEMBER first, so afterwards only leaderKey
     * holds that rank. setValue changes values in place, so it is allowed during iteration. A
     * leader who is not yet a member is added at the end of the map.
     */
    public void updateLeader(String playerName)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = ensureSession(state, now);
            var members = mutableMembers(current);
            String leaderKey = PartyMember.normalizeName(playerName);
            for (var entry : members.entrySet())
            {
                if (entry.getValue().partyRank() == PartyRank.LEADER && !entry.getKey().equals(leaderKey))
                {
                    entry.setValue(entry.getValue().withRank(PartyRank.MEMBER, now));
                }
            }
            var leader = members.get(leaderKey);
            if (leader == null)
            {
                leader = PartyMember.create(playerName, now);
            }
            members.put(leaderKey, leader.withRank(PartyRank.LEADER, now));
            publish(copy(current, activeLifecycle(current), members, current.pendingInvites(), leaderKey, now,
                    current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * A null rank fails here, at the call, not inside the task. LEADER goes to updateLeader so
     * that other leaders are demoted.
     */
    public void updateRank(String playerName, PartyRank rank)
    {
        Objects.requireNonNull(rank);
        if (rank == PartyRank.LEADER)
        {
            updateLeader(playerName);
            return;
        }
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = ensureSession(state, now);
            var members = mutableMembers(current);
            String key = PartyMember.normalizeName(playerName);
            var member = members.get(key);
            if (member == null)
            {
                member = PartyMember.create(playerName, now);
            }
            members.put(key, member.withRank(rank, now));
            // If the stored leader receives a non-leader rank, the stored name is cleared. For
            // example, setting leader alice to MODERATOR leaves leaderNormalizedName null, and
            // leader() then falls back to any remaining LEADER-ranked member.
            String leader = key.equals(current.leaderNormalizedName()) ? null : current.leaderNormalizedName();
            publish(copy(current, activeLifecycle(current), members, current.pendingInvites(), leader, now,
                    current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * Passing false sets MEMBER, which also applies if the player was the leader.
     */
    public void updateModerator(String playerName, boolean moderator)
    {
        updateRank(playerName, moderator ? PartyRank.MODERATOR : PartyRank.MEMBER);
    }

    public void setPlannedClass(
            String playerName,
            DungeonClass dungeonClass,
            Integer classLevel,
            DungeonRoleSource source,
            RoleConfidence confidence)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = ensureSession(state, now);
            var members = mutableMembers(current);
            String key = PartyMember.normalizeName(playerName);
            var member = members.get(key);
            if (member == null)
            {
                member = PartyMember.create(playerName, now);
            }
            // The new class data comes from roleResolver, and a missing member is created first.
            // publish skips the result if nothing changed.
            members.put(key, roleResolver.resolvePlanned(member, dungeonClass, classLevel, source, confidence, now));
            publish(copy(current, activeLifecycle(current), members, current.pendingInvites(), current.leaderNormalizedName(), now,
                    current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * Does nothing unless the member exists and is manually overridden. It does not create a
     * session.
     */
    public void clearManualClass(String playerName)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = state;
            var members = mutableMembers(current);
            String key = PartyMember.normalizeName(playerName);
            var member = members.get(key);
            if (member == null || !member.manuallyOverridden())
            {
                return;
            }
            members.put(key, member.clearManualOverride(now));
            publish(copy(current, current.lifecycle(), members, current.pendingInvites(), current.leaderNormalizedName(), now,
                    current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    public void setActiveClass(String playerName, DungeonClass dungeonClass, Integer classLevel, RoleConfidence confidence)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = ensureSession(state, now);
            var members = mutableMembers(current);
            String key = PartyMember.normalizeName(playerName);
            var member = members.get(key);
            if (member == null)
            {
                member = PartyMember.create(playerName, now);
            }
            // If the member already has this class, level and confidence from LIVE_DUNGEON, the
            // task returns early. The resolver is not called and updatedAt does not move.
            if (member.activeClass() == dungeonClass
                    && Objects.equals(member.classLevel(), classLevel)
                    && member.activeClassSource() == DungeonRoleSource.LIVE_DUNGEON
                    && member.activeClassConfidence() == confidence)
            {
                return;
            }
            members.put(key, roleResolver.resolveActive(member, dungeonClass, classLevel,
                    DungeonRoleSource.LIVE_DUNGEON, confidence, now));
            publish(copy(current, activeLifecycle(current), members, current.pendingInvites(), current.leaderNormalizedName(), now,
                    current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    /**
     * Takes the dungeon tab roster: every listed party member with a known class gets it as the
     * live active class (CONFIRMED). Players outside the party and rows without a class, such as
     * dead players, change nothing.
     */
    public void observeDungeonRoster(List<DungeonRosterEntry> roster)
    {
        for (var entry : roster)
        {
            // Membership is checked against the state at the time of the call, outside any task.
            // Each matching row dispatches its own setActiveClass task and so may cause its own
            // publish.
            if (entry.dungeonClass() != DungeonClass.UNKNOWN && state.member(entry.name()).isPresent())
            {
                setActiveClass(entry.name(), entry.dungeonClass(), entry.level(), RoleConfidence.CONFIRMED);
            }
        }
    }

    /**
     * Sets each member that has a non-UNKNOWN active class back with clearActiveClass, then
     * publishes once. If no member had one, nothing is published.
     */
    public void clearActiveClasses()
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = state;
            var members = mutableMembers(current);
            boolean changed = false;
            for (var entry : members.entrySet())
            {
                if (entry.getValue().activeClass() != DungeonClass.UNKNOWN)
                {
                    entry.setValue(entry.getValue().clearActiveClass(now));
                    changed = true;
                }
            }
            if (changed)
            {
                publish(copy(current, current.lifecycle(), members, current.pendingInvites(), current.leaderNormalizedName(), now,
                        current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
            }
        });
    }

    /**
     * Unknown players and unchanged presence publish nothing.
     */
    public void markOnline(String playerName, boolean online)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var current = state;
            var members = mutableMembers(current);
            String key = PartyMember.normalizeName(playerName);
            var member = members.get(key);
            if (member == null)
            {
                return;
            }
            if (member.online() == online)
            {
                return;
            }
            members.put(key, member.withPresence(online, now));
            publish(copy(current, current.lifecycle(), members, current.pendingInvites(), current.leaderNormalizedName(), now,
                    current.refreshStartedAt(), current.lastSuccessfulRefreshAt(), current.classSetup()));
        });
    }

    public void setClassSetup(PartyClassSetup setup)
    {
        Objects.requireNonNull(setup);
        // This comparison uses the state at the time of the call. The task then copies whatever
        // state holds when it runs.
        if (setup.equals(state.classSetup()))
        {
            return;
        }
        clientThread.dispatch(() -> publish(copy(state, state.lifecycle(), state.members(), state.pendingInvites(), state.leaderNormalizedName(), clock.getAsLong(), state.refreshStartedAt(), state.lastSuccessfulRefreshAt(), setup)));
    }

    /**
     * Returns early while already refreshing, so a second call neither overwrites
     * lifecycleBeforeRefresh with REFRESHING nor moves refreshStartedAt.
     */
    public void beginRefresh()
    {
        clientThread.dispatch(() ->
        {
            if (state.refreshing())
            {
                return;
            }
            long now = clock.getAsLong();
            lifecycleBeforeRefresh = state.lifecycle();
            publish(copy(state, PartyLifecycle.REFRESHING, state.members(), state.pendingInvites(), state.leaderNormalizedName(), now, now, state.lastSuccessfulRefreshAt(), state.classSetup()));
        });
    }

    /**
     * Runs whether or not a refresh is in progress. The names must already be normalized.
     */
    public void completeRefresh(Set<String> presentNormalizedNames)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var members = mutableMembers(state);
            // Keeps only members whose keys are in the set and never adds names from the set. For
            // example, members alice, bob and carl with leader carl and the set {alice, bob} leave
            // alice and bob with no stored leader. An empty set removes every member, but the
            // lifecycle still becomes ACTIVE.
            members.entrySet().removeIf(entry -> !presentNormalizedNames.contains(entry.getKey()));
            var current = ensureSession(state, now);
            String leader = current.leaderNormalizedName();
            if (leader != null && !members.containsKey(leader))
            {
                leader = null;
            }
            // Ends the refresh: refreshStartedAt becomes 0 and lastSuccessfulRefreshAt becomes
            // now.
            publish(copy(current, PartyLifecycle.ACTIVE, members, current.pendingInvites(), leader, now, 0L, now, current.classSetup()));
            lifecycleBeforeRefresh = PartyLifecycle.ACTIVE;
        });
    }

    public void completeRefreshNotInParty()
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var setup = state.classSetup();
            // Drops the session, members, leader and invites. It keeps only the class setup and
            // records now as the last successful refresh.
            publish(new PartyState(null, PartyLifecycle.NOT_IN_PARTY, now, now, 0L, now, null, Map.of(), Map.of(), setup));
            lifecycleBeforeRefresh = PartyLifecycle.NOT_IN_PARTY;
        });
    }

    /**
     * Only acts while refreshing, and it keeps the previous lastSuccessfulRefreshAt. If
     * beginRefresh ran from INVITED, failRefresh restores INVITED.
     */
    public void failRefresh()
    {
        clientThread.dispatch(() ->
        {
            if (!state.refreshing())
            {
                return;
            }
            long now = clock.getAsLong();
            var restored = lifecycleBeforeRefresh == PartyLifecycle.REFRESHING ? PartyLifecycle.ACTIVE : lifecycleBeforeRefresh;
            publish(copy(state, restored, state.members(), state.pendingInvites(), state.leaderNormalizedName(), now, 0L, state.lastSuccessfulRefreshAt(), state.classSetup()));
        });
    }

    public void serverSwitch()
    {
        // Only active classes are cleared; membership, ranks and planned classes stay.
        clearActiveClasses();
    }

    public void disband()
    {
        reset();
    }

    public void disconnect()
    {
        reset();
    }

    public void reset()
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            var setup = state.classSetup();
            long lastRefresh = state.lastSuccessfulRefreshAt();
            // Same as completeRefreshNotInParty except that it keeps the previous
            // lastSuccessfulRefreshAt instead of stamping now.
            publish(new PartyState(null, PartyLifecycle.NOT_IN_PARTY, now, now, 0L, lastRefresh, null, Map.of(), Map.of(), setup));
            lifecycleBeforeRefresh = PartyLifecycle.NOT_IN_PARTY;
        });
    }

    public void restore(PartyState restored)
    {
        clientThread.dispatch(() ->
        {
            long now = clock.getAsLong();
            // A null state becomes an empty state with lastSuccessfulRefreshAt 0. A non-null state
            // is published as given, including its session id, timestamps and a REFRESHING
            // lifecycle.
            var safe = restored == null ? PartyState.empty(now) : restored;
            // A restored REFRESHING state maps to ACTIVE here, so a later failRefresh lands on
            // ACTIVE.
            lifecycleBeforeRefresh = safe.refreshing() ? PartyLifecycle.ACTIVE : safe.lifecycle();
            publish(safe);
        });
    }

    private void publish(PartyState next)
    {
        // Record equality compares every component, including updatedAt. Most callers stamp now as
        // updatedAt, so a change made a millisecond later is still published even if nothing else
        // differs.
        if (next.equals(state))
        {
            return;
        }
        // The state is stored before listeners run, in registration order. A listener that throws
        // stops the later listeners, but the new state stays in place.
        state = next;
        for (var listener : listeners)
        {
            listener.accept(next);
        }
    }

    /**
     * Creates a session only when none exists. It stamps both session timestamps with now and uses
     * ACTIVE unless a refresh is running, while members, leader and invites are kept.
     */
    private static PartyState ensureSession(PartyState current, long now)
    {
        if (current.sessionId() != null)
        {
            return current;
        }
        return new PartyState(
                UUID.randomUUID(),
                activeLifecycle(current),
                now,
                now,
                current.refreshStartedAt(),
                current.lastSuccessfulRefreshAt(),
                current.leaderNormalizedName(),
                current.members(),
                current.pendingInvites(),
                current.classSetup());
    }

    /**
     * Clears members and leader but carries over pending invites, the class setup and the last
     * refresh time.
     */
    private static PartyState startFreshSession(PartyState current, long now)
    {
        return new PartyState(
                UUID.randomUUID(),
                PartyLifecycle.ACTIVE,
                now,
                now,
                0L,
                current.lastSuccessfulRefreshAt(),
                null,
                Map.of(),
                current.pendingInvites(),
                current.classSetup());
    }

    /**
     * Member changes made during a refresh do not end it: REFRESHING stays REFRESHING.
     */
    private static PartyLifecycle activeLifecycle(PartyState current)
    {
        return current.refreshing() ? PartyLifecycle.REFRESHING : PartyLifecycle.ACTIVE;
    }

    private static LinkedHashMap<String, PartyMember> mutableMembers(PartyState state)
    {
        // The editable copy leaves the published state's unmodifiable map untouched until the new
        // state is published.
        return new LinkedHashMap<>(state.members());
    }

    private static LinkedHashMap<String, String> mutableInvites(PartyState state)
    {
        return new LinkedHashMap<>(state.pendingInvites());
    }

    private static PartyState copy(
            PartyState current,
            PartyLifecycle lifecycle,
            Map<String, PartyMember> members,
            Map<String, String> pendingInvites,
            String leader,
            long now,
            long refreshStartedAt,
            long lastSuccessfulRefreshAt,
            PartyClassSetup setup)
    {
        // The session id and sessionStartedAt always come from current, and now becomes updatedAt.
        return new PartyState(
                current.sessionId(),
                lifecycle,
                current.sessionStartedAt(),
                now,
                refreshStartedAt,
                lastSuccessfulRefreshAt,
                leader,
                members,
                pendingInvites,
                setup);
    }
}
