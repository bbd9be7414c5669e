/*
 * Keeps the live waypoints, groups and history in insertion-ordered maps and a list, and changes
 * them inside tasks handed to clientThread.dispatch. mayShare is the exception and runs on the
 * caller's thread. Each change usually copies what it will replace into the single undo slot,
 * appends a history entry, and then calls publish. publish builds a fresh snapshot of deep copies,
 * stores it in the volatile field and hands it to every listener. Readers use snapshot() or
 * exportStore(), which only see the last published state. In route groups, member visibility
 * follows activeRouteIndex through showRouteStep, and tick expires or reaches waypoints and prunes
 * the dedupe and rate-limit maps.
 */
package no.beldetra.skylume.waypoints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import no.beldetra.skylume.state.ClientThreadExecutor;
import no.beldetra.skylume.state.StateSubscription;

public final class WaypointService {
    /**
     * addInternal silently drops any add once 512 waypoints are held, with no history entry, and
     * restore skips entries past this count.
     */
    private static final int MAX_WAYPOINTS = 512;
    /**
     * trimHistory evicts from the front, so the 201st entry pushes out the oldest one.
     */
    private static final int MAX_HISTORY = 200;
    private final ClientThreadExecutor clientThread;
    /**
     * Millisecond time source for createdAt and updatedAt, expiry, the 15-second dedupe window,
     * share cooldowns and history timestamps.
     */
    private final LongSupplier clock;
    /**
     * Copy-on-write, so publish can iterate while a listener subscribes or unsubscribes, even from
     * inside its own callback, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Consumer<WaypointSnapshot>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by waypoint id, and its insertion order is the order of snapshot lists. Route order
     * comes from routeOrder instead, through routeMembers.
     */
    private final LinkedHashMap<String, Waypoint> waypoints = new LinkedHashMap<>();
    private final LinkedHashMap<String, WaypointGroup> groups = new LinkedHashMap<>();
    private final ArrayList<WaypointHistoryEntry> history = new ArrayList<>();
    /**
     * Maps a dedupe key to the time a share with that key was last accepted. tick drops entries
     * older than 60 seconds.
     */
    private final Map<String, Long> recentFingerprints = new HashMap<>();
    /**
     * Maps a normalized sender or channel to the time of its last allowed share.
     */
    private final Map<String, Long> shareRateLimits = new HashMap<>();
    /**
     * Replaced as a whole on each publish, so a reader on another thread gets one complete state.
     * It starts empty at revision 0.
     */
    private volatile WaypointSnapshot snapshot = new WaypointSnapshot(List.of(), List.of(), List.of(), 0L);
    private long revision;
    /**
     * Holds one undoable step. Each undoable change overwrites it, so only the latest one can be
     * reverted. restore and undo set it to null, while tick, zone changes, route steps and group
     * creation leave it as it is.
     */
    private UndoAction undo;

    public WaypointService(ClientThreadExecutor clientThread) {
        this(clientThread, System::currentTimeMillis);
    }

    public WaypointService(ClientThreadExecutor clientThread, LongSupplier clock) {
        this.clientThread = Objects.requireNonNull(clientThread);
        this.clock = Objects.requireNonNull(clock);
    }

    public WaypointSnapshot snapshot() {
        return snapshot;
    }

    /**
     * The listener is added before the optional initial emit, so it can also receive publishes
     * that happen first. The returned subscription removes it again.
     */
    public StateSubscription subscribe(Consumer<WaypointSnapshot> listener, boolean emitCurrent) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
        // The snapshot field is read when the dispatched task runs, not at subscribe time.
        if (emitCurrent) clientThread.dispatch(() -> listener.accept(snapshot));
        return () -> listeners.remove(listener);
    }

    /**
     * Replaces all state at once, clears undo and publishes once. Groups are capped at 64 and
     * waypoints at MAX_WAYPOINTS, and entries past the caps are skipped.
     */
    public void restore(WaypointStore store) {
        clientThread.dispatch(() -> {
            waypoints.clear();
            groups.clear();
            history.clear();
            if (store != null) {
                if (store.groups != null) for (WaypointGroup group : store.groups) {
                    if (group == null || groups.size() >= 64) continue;
                    // Writes the generated id into the caller's group object before it is copied.
                    if (group.id == null || group.id.isBlank()) group.id = UUID.randomUUID().toString();
                    groups.put(group.id, group.copy());
                }
                if (store.waypoints != null) for (Waypoint waypoint : store.waypoints) {
                    if (waypoint == null || waypoints.size() >= MAX_WAYPOINTS) continue;
                    waypoint.normalize();
                    // normalize also changes the caller's object. For duplicate ids the later
                    // entry replaces the earlier one without growing the map.
                    waypoints.put(waypoint.id, waypoint.copy());
                }
                if (store.history != null) for (WaypointHistoryEntry entry : store.history) {
                    if (entry != null) history.add(entry.copy());
                }
            }
            // A stored history longer than 200 entries keeps only its newest 200.
            trimHistory();
            undo = null;
            publish();
        });
    }

    /**
     * Built from the published snapshot, so changes still queued on the client thread are missing.
     * The lists are copied again, so callers may edit the returned waypoints.
     */
    public WaypointStore exportStore() {
        WaypointStore store = new WaypointStore();
        store.waypoints = snapshot.waypoints().stream().map(Waypoint::copy).toList();
        store.groups = snapshot.groups().stream().map(WaypointGroup::copy).toList();
        store.history = snapshot.history().stream().map(WaypointHistoryEntry::copy).toList();
        return store;
    }

    public void add(Waypoint waypoint) {
        Objects.requireNonNull(waypoint);
        // The waypoint is copied only when the task runs, inside addInternal, so changes the
        // caller makes before then are included.
        clientThread.dispatch(() -> addInternal(waypoint, true));
    }

    /**
     * Adds a waypoint that lives only for the current session (the item locator's target). It
     * keeps the caller's id, replacing any waypoint with that id, and cannot be undone.
     */
    public void addSession(Waypoint waypoint) {
        Objects.requireNonNull(waypoint);
        clientThread.dispatch(() -> {
            // Removing the id first keeps addInternal from replacing the caller's id with a random
            // one, and passing false leaves the undo slot untouched.
            waypoints.remove(waypoint.id);
            addInternal(waypoint, false);
        });
    }

    /** Removes a session waypoint without touching the undo slot; an unknown id does nothing. */
    public void dismissSession(String id) {
        clientThread.dispatch(() -> removeInternal(id, "Dismissed", false));
    }

    /**
     * Applies an editor draft: the changes from base to draft are merged onto the current state
     * (WaypointEdits.merge), which becomes the new state as one undoable step. A conflicting or
     * invalid draft throws IllegalArgumentException; on a direct executor or the client thread it
     * reaches the caller and nothing changes.
     */
    public void commitEdit(WaypointStore base, WaypointStore draft) {
        Objects.requireNonNull(base);
        Objects.requireNonNull(draft);
        clientThread.dispatch(() -> {
            WaypointStore current = new WaypointStore();
            current.waypoints = new ArrayList<>(waypoints.values());
            current.groups = new ArrayList<>(groups.values());
            // merge runs before anything is replaced, so if it throws the maps, undo and history
            // stay as they were.
            WaypointStore merged = WaypointEdits.merge(base, draft, current);
            List<Waypoint> beforeWaypoints = waypoints.values().stream().map(Waypoint::copy).toList();
            List<WaypointGroup> beforeGroups = groups.values().stream().map(WaypointGroup::copy).toList();
            // Every merged entry is copied and normalized here, and replaceAll copies it once
            // more.
            replaceAll(merged.waypoints.stream().map(value -> value.copy().normalize()).toList(),
                    merged.groups.stream().map(value -> value.copy().normalize()).toList());
            // Undo puts back both maps as they were before the merge. History is not rolled back.
            undo = () -> replaceAll(beforeWaypoints, beforeGroups);
            record("Saved editor changes", null);
            publish();
        });
    }

    /** Rate-limits shares per sender or channel; returns false while the cooldown is still running. */
    public boolean mayShare(String senderOrChannel, long cooldownMillis) {
        // Not dispatched. It reads and writes shareRateLimits on whichever thread calls it.
        long now = clock.getAsLong();
        // Null becomes "local", and case and surrounding spaces are ignored, so " Alice " and
        // "alice" share one cooldown.
        String key = Objects.requireNonNullElse(senderOrChannel, "local").strip().toLowerCase(Locale.ROOT);
        Long last = shareRateLimits.get(key);
        // A negative cooldown counts as 0. A refused call does not update the timestamp, so the
        // cooldown runs from the last allowed share. For example, with last 10_000, now 12_000 and
        // a cooldown of 3000, 2000 < 3000 gives false.
        if (last != null && now - last < Math.max(0L, cooldownMillis)) return false;
        shareRateLimits.put(key, now);
        return true;
    }

    public void addShared(String name, WaypointPosition position, WaypointType type, WaypointSource source, String sender,
                          String zoneKey, long ttlMillis, String fingerprint) {
        // Uses an appearance callback that changes nothing.
        addShared(name, position, type, source, sender, zoneKey, ttlMillis, fingerprint, waypoint -> {});
    }

    public void addShared(String name, WaypointPosition position, WaypointType type, WaypointSource source, String sender,
                          String zoneKey, long ttlMillis, String fingerprint, Consumer<Waypoint> appearance) {
        Objects.requireNonNull(appearance);
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            // Without a fingerprint the key is built from source, sender and rounded coordinates.
            // For example, CHAT, "Bob" and (10.4, 64.6, -3.5) give "CHAT:Bob:10:65:-3", because
            // Math.round(-3.5) is -3.
            String dedupe = fingerprint == null || fingerprint.isBlank()
                    ? source + ":" + sender + ":" + Math.round(position.x()) + ":" + Math.round(position.y()) + ":" + Math.round(position.z())
                    : fingerprint.strip();
            Long previous = recentFingerprints.get(dedupe);
            // Repeats of an accepted key within 15 seconds are dropped. The window counts from the
            // accepted share, because the timestamp is not refreshed here.
            if (previous != null && now - previous < 15_000L) return;
            // Stored before addInternal, so a share dropped by the waypoint cap still blocks
            // repeats for 15 seconds.
            recentFingerprints.put(dedupe, now);
            Waypoint waypoint = Waypoint.create(name, position, type, now);
            waypoint.source = source;
            waypoint.senderName = Objects.requireNonNullElse(sender, "");
            waypoint.zoneKey = Objects.requireNonNullElse(zoneKey, "");
            // A ttl of 0 or less stores 0 instead of a deadline. For example, now = 1000 and ttl =
            // 60_000 give 61_000.
            waypoint.expiresAt = ttlMillis <= 0 ? 0 : now + ttlMillis;
            // onZoneChanged removes shared points once the player leaves their non-blank zoneKey.
            waypoint.expireOnZoneChange = true;
            waypoint.fingerprint = dedupe;
            // Runs before addInternal, which copies and normalizes the result, so values the
            // callback sets are normalized too.
            appearance.accept(waypoint);
            addInternal(waypoint, true);
        });
    }

    public void update(String id, Consumer<Waypoint> editor) {
        Objects.requireNonNull(editor);
        // An unknown id does nothing and publishes nothing. The editor works on a copy, so if it
        // throws, the stored waypoint is left unchanged.
        clientThread.dispatch(() -> {
            Waypoint current = waypoints.get(id);
            if (current == null) return;
            Waypoint before = current.copy();
            Waypoint edited = current.copy();
            editor.accept(edited);
            // Resetting the id keeps the editor from moving the entry to another key.
            edited.id = current.id;
            edited.updatedAt = clock.getAsLong();
            edited.normalize();
            WaypointGroup assignedGroup = groups.get(edited.groupId);
            waypoints.put(id, edited);
            // Runs after the put so routeMembers includes the edited point. For a route member the
            // editor's visible value is overridden by whether its position in routeOrder order
            // equals activeRouteIndex. For example, with routeOrders 0, 5, 9 and active index 1,
            // only the point with routeOrder 5 stays visible.
            if (assignedGroup != null && assignedGroup.route) edited.visible = routeMembers(assignedGroup).indexOf(edited) == assignedGroup.activeRouteIndex;
            // Undo restores only this waypoint, not any group state.
            undo = () -> waypoints.put(id, before.copy());
            record("Edited", edited);
            publish();
        });
    }

    public void toggleVisible(String id) {
        update(id, waypoint -> waypoint.visible = !waypoint.visible);
    }

    public void savePermanent(String id) {
        update(id, waypoint -> {
            waypoint.type = WaypointType.PERMANENT;
            waypoint.expiresAt = 0L;
            waypoint.expireOnZoneChange = false;
        });
    }

    public void delete(String id) {
        clientThread.dispatch(() -> removeInternal(id, "Deleted", true));
    }

    /**
     * Only non-permanent waypoints are removed unless includePermanent is set. If nothing matches,
     * no undo, history or publish happens.
     */
    public void clear(boolean includePermanent) {
        clientThread.dispatch(() -> {
            List<Waypoint> removed = waypoints.values().stream()
                    .filter(value -> includePermanent || value.type != WaypointType.PERMANENT)
                    .map(Waypoint::copy).toList();
            if (removed.isEmpty()) return;
            removed.forEach(value -> waypoints.remove(value.id));
            // Re-inserted waypoints go to the end of the map's insertion order.
            undo = () -> removed.forEach(value -> waypoints.put(value.id, value.copy()));
            // Recorded as, for example, "Cleared 3" together with the first removed waypoint.
            record("Cleared " + removed.size(), removed.getFirst());
            publish();
        });
    }

    public void undo() {
        clientThread.dispatch(() -> {
            // The slot is cleared before the action runs, so an undo applies once and cannot
            // itself be undone.
            if (undo == null) return;
            UndoAction action = undo;
            undo = null;
            action.run();
            record("Undo", null);
            publish();
        });
    }

    public String createGroup(String name, boolean route) {
        WaypointGroup group = new WaypointGroup(name, route);
        // The group and its id are built on the caller's thread, so the id can be returned at
        // once. The group is stored only when the dispatched task runs, and this creates no undo
        // step or history entry.
        clientThread.dispatch(() -> {
            groups.put(group.id, group);
            publish();
        });
        return group.id;
    }

    public void updateGroup(String id, Consumer<WaypointGroup> editor) {
        Objects.requireNonNull(editor);
        clientThread.dispatch(() -> {
            WaypointGroup current = groups.get(id);
            if (current == null) return;
            WaypointGroup before = current.copy();
            WaypointGroup edited = current.copy();
            editor.accept(edited);
            edited.id = current.id;
            // A null or blank name becomes "Group", and any other name is stripped.
            edited.name = edited.name == null || edited.name.isBlank() ? "Group" : edited.name.strip();
            groups.put(id, edited);
            // Undo restores the group alone. Group edits are not recorded in history.
            undo = () -> groups.put(id, before.copy());
            publish();
        });
    }

    public void deleteGroup(String id) {
        clientThread.dispatch(() -> {
            WaypointGroup removed = groups.remove(id);
            if (removed == null) return;
            // Member copies are taken before they are detached, so undo can put back their group,
            // routeOrder and visibility.
            List<Waypoint> members = waypoints.values().stream()
                    .filter(value -> value.groupId.equals(id)).map(Waypoint::copy).toList();
            // Members are changed in place, so their position in insertion order stays the same.
            for (Waypoint waypoint : waypoints.values()) if (waypoint.groupId.equals(id)) {
                waypoint.groupId = "";
                waypoint.routeOrder = -1;
                waypoint.visible = true;
            }
            undo = () -> {
                groups.put(removed.id, removed.copy());
                for (Waypoint member : members) waypoints.put(member.id, member.copy());
            };
            publish();
        });
    }

    public void assignToGroup(String waypointId, String groupId, int routeOrder) {
        // The group lookup runs inside update's task on the client thread. An unknown group leaves
        // the waypoint ungrouped.
        update(waypointId, waypoint -> {
            WaypointGroup group = groups.get(groupId);
            waypoint.groupId = group == null ? "" : group.id;
            // Route groups clamp a negative order to 0, and other groups use -1. update then
            // recomputes visibility from the member's sorted position rather than this routeOrder
            // value.
            waypoint.routeOrder = group != null && group.route ? Math.max(0, routeOrder) : -1;
            if (group != null && group.route) waypoint.visible = waypoint.routeOrder == group.activeRouteIndex;
        });
    }

    /** Steps a route one point forward, as if its current point had been reached. */
    public void advanceRoute(String groupId) {
        stepRoute(groupId, 1);
    }

    /** Steps a route one point back; a completed route goes back to its last point. */
    public void previousRoute(String groupId) {
        stepRoute(groupId, -1);
    }

    /** Starts a route again from its first point. */
    public void resetRoute(String groupId) {
        stepRoute(groupId, 0);
    }

    /** Shows or hides every member of a group at once, as one undoable step. */
    public void setGroupMembersVisible(String groupId, boolean visible) {
        clientThread.dispatch(() -> {
            // A null groupId matches nothing. An empty groupId matches every ungrouped waypoint.
            List<Waypoint> members = waypoints.values().stream()
                    .filter(value -> value.groupId.equals(groupId)).map(Waypoint::copy).toList();
            if (members.isEmpty()) return;
            for (Waypoint waypoint : waypoints.values()) if (waypoint.groupId.equals(groupId)) waypoint.visible = visible;
            undo = () -> members.forEach(value -> waypoints.put(value.id, value.copy()));
            publish();
        });
    }

    public void tick(WaypointPosition playerPosition, String zoneKey) {
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            boolean changed = false;
            // Iterates over a copy of the values so waypoints can be removed during the loop.
            for (Waypoint waypoint : new ArrayList<>(waypoints.values())) {
                if (waypoint.expired(now)) {
                    waypoints.remove(waypoint.id);
                    record("Expired", waypoint);
                    changed = true;
                } else if (playerPosition != null && waypoint.visible
                        && playerPosition.distanceSquared(waypoint.position()) <= waypoint.reachedRadius * waypoint.reachedRadius) {
                    // A reached route stop moves the route forward and is kept. A reached
                    // non-route point that is not permanent is removed only once it is at least 5
                    // seconds old, so a point created at the player's position survives.
                    if (advanceRoute(waypoint)) changed = true;
                    else if (waypoint.type != WaypointType.PERMANENT && now - waypoint.createdAt >= 5_000L) {
                        waypoints.remove(waypoint.id);
                        record("Reached", waypoint);
                        changed = true;
                    }
                }
            }
            // The 60-second cutoff is longer than the 15-second dedupe window, so pruning never
            // shortens that window.
            long cutoff = now - 60_000L;
            recentFingerprints.entrySet().removeIf(entry -> entry.getValue() < cutoff);
            shareRateLimits.entrySet().removeIf(entry -> entry.getValue() < cutoff);
            if (changed) publish();
        });
    }

    public void onZoneChanged(String previousZone, String nextZone) {
        clientThread.dispatch(() -> {
            String oldZone = Objects.requireNonNullElse(previousZone, "");
            String newZone = Objects.requireNonNullElse(nextZone, "");
            // Null zones count as "", and an unchanged zone does nothing.
            if (oldZone.equals(newZone)) return;
            boolean changed = false;
            for (Waypoint waypoint : new ArrayList<>(waypoints.values())) {
                // Points with a blank zoneKey are never removed here.
                if (waypoint.expireOnZoneChange && !waypoint.zoneKey.isBlank() && !waypoint.zoneKey.equals(newZone)) {
                    waypoints.remove(waypoint.id);
                    record("Zone expired", waypoint);
                    changed = true;
                }
            }
            if (changed) publish();
        });
    }

    public void onDisconnect() {
        clientThread.dispatch(() -> {
            // Drops every non-permanent waypoint and forgets all dedupe and cooldown entries. It
            // records no history and leaves undo untouched.
            boolean changed = waypoints.values().removeIf(value -> value.type != WaypointType.PERMANENT);
            recentFingerprints.clear();
            shareRateLimits.clear();
            if (changed) publish();
        });
    }

    private void addInternal(Waypoint input, boolean allowUndo) {
        if (waypoints.size() >= MAX_WAYPOINTS) return;
        Waypoint waypoint = input.copy().normalize();
        // A positive caller-supplied createdAt is kept.
        if (waypoint.createdAt <= 0) waypoint.createdAt = clock.getAsLong();
        waypoint.updatedAt = clock.getAsLong();
        // A colliding id gets a fresh UUID, so an add never overwrites an existing waypoint.
        if (waypoints.containsKey(waypoint.id)) waypoint.id = UUID.randomUUID().toString();
        WaypointGroup assignedGroup = groups.get(waypoint.groupId);
        waypoints.put(waypoint.id, waypoint);
        if (assignedGroup != null && assignedGroup.route) waypoint.visible = routeMembers(assignedGroup).indexOf(waypoint) == assignedGroup.activeRouteIndex;
        // Undo removes the waypoint by its final id, which may be the regenerated one.
        if (allowUndo) undo = () -> waypoints.remove(waypoint.id);
        record("Added", waypoint);
        publish();
    }

    private void removeInternal(String id, String action, boolean allowUndo) {
        Waypoint removed = waypoints.remove(id);
        if (removed == null) return;
        // The restored waypoint goes to the end of the insertion order.
        if (allowUndo) undo = () -> waypoints.put(removed.id, removed.copy());
        record(action, removed);
        publish();
    }

    private boolean advanceRoute(Waypoint reached) {
        if (reached.groupId.isBlank()) return false;
        WaypointGroup group = groups.get(reached.groupId);
        if (group == null || !group.route) return false;
        List<Waypoint> route = routeMembers(group);
        // Progress follows the reached stop's own position, not activeRouteIndex. For example,
        // with three stops, reaching index 2 gives 3, which completes the route, or 0 if it loops.
        int index = route.indexOf(reached);
        // Passing the last stop sets the index to route.size(), which hides every stop in the
        // route and completes it; a looping route starts again at its first stop instead.
        if (index < 0 || route.isEmpty()) return false;
        showRouteStep(group, route, group.loopRoute && index + 1 >= route.size() ? 0 : index + 1);
        record("Route advanced", reached);
        return true;
    }

    /** delta 1 steps forward (wrapping a looping route), -1 steps back, 0 restarts. */
    private void stepRoute(String groupId, int delta) {
        clientThread.dispatch(() -> {
            WaypointGroup group = groups.get(groupId);
            if (group == null || !group.route) return;
            List<Waypoint> route = routeMembers(group);
            // For example, with three stops: active 3 (completed) and delta -1 give 2; active 2
            // and delta +1 give 3, which completes the route; and active 0 with delta -1 clamps to
            // 0.
            int index = delta == 0 ? 0 : Math.clamp(group.activeRouteIndex + delta, 0, route.size());
            // A looping route wraps from past the end back to its first stop.
            if (delta > 0 && group.loopRoute && index >= route.size()) index = 0;
            // Stepping back from a completed route lands on the last stop instead of staying past
            // the end.
            if (delta < 0 && route.size() > 0) index = Math.min(index, route.size() - 1);
            showRouteStep(group, route, index);
            record(delta == 0 ? "Route restarted" : "Route step changed", null);
            publish();
        });
    }

    /**
     * Stream sorting is stable, so members with equal routeOrder keep their insertion order. Route
     * indexes are positions in this list, not routeOrder values.
     */
    private List<Waypoint> routeMembers(WaypointGroup group) {
        return waypoints.values().stream()
                .filter(value -> value.groupId.equals(group.id))
                .sorted(Comparator.comparingInt(value -> value.routeOrder))
                .toList();
    }

    /** Only the stop at index stays visible; an index past the last stop completes the route. */
    private static void showRouteStep(WaypointGroup group, List<Waypoint> route, int index) {
        group.activeRouteIndex = index;
        // An empty route is never marked completed, whatever the index.
        group.routeCompleted = !route.isEmpty() && index >= route.size();
        for (int routeIndex = 0; routeIndex < route.size(); routeIndex++) {
            // Sets visible on the live waypoint objects held in the map.
            route.get(routeIndex).visible = routeIndex == index;
        }
    }

    private void replaceAll(List<Waypoint> nextWaypoints, List<WaypointGroup> nextGroups) {
        waypoints.clear();
        groups.clear();
        // Copies again so the lists captured for undo stay unchanged by later edits.
        for (WaypointGroup group : nextGroups) groups.put(group.id, group.copy());
        for (Waypoint waypoint : nextWaypoints) waypoints.put(waypoint.id, waypoint.copy());
    }

    private void record(String action, Waypoint waypoint) {
        // Stores a copy so later edits do not change past history entries.
        history.add(new WaypointHistoryEntry(clock.getAsLong(), action, waypoint == null ? null : waypoint.copy()));
        trimHistory();
    }

    private void trimHistory() {
        while (history.size() > MAX_HISTORY) history.removeFirst();
    }

    private void publish() {
        // Each publish raises the revision by one, so the first publish gives 1.
        revision++;
        snapshot = new WaypointSnapshot(
                waypoints.values().stream().map(Waypoint::copy).toList(),
                groups.values().stream().map(WaypointGroup::copy).toList(),
                history.stream().map(WaypointHistoryEntry::copy).toList(),
                revision);
        // Listeners run synchronously, in subscription order, on the thread that runs publish.
        for (Consumer<WaypointSnapshot> listener : listeners) listener.accept(snapshot);
    }

    @FunctionalInterface
    private interface UndoAction { void run(); }
}
