/*
 * Keeps the latest snapshot of each observed container per profile, plus derived lookup tables,
 * and answers item searches across them. replace and remove update four maps together and then
 * bump revision so callers can detect change: the snapshot map, the per-container lists of
 * IndexedStack entries with precomputed search text, and the per-UUID candidate and newest-copy
 * maps. search walks the per-container lists and keeps only the newest copy of any item carrying a
 * UUID. It groups matches into ranked SearchResult values with one LocationHit per container.
 * Every public method is synchronized on the instance.
 */
package no.beldetra.skylume.storage.locator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class GlobalItemIndex {
    /**
     * One day in milliseconds (24*60*60*1000 = 86,400,000); a snapshot seen no longer ago than
     * this counts as RECENT.
     */
    private static final long RECENT_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Maps profile id to container id to the stored snapshot; the maps below are derived from
     * these snapshots.
     */
    private final Map<String, Map<String, ObservedContainerSnapshot>> snapshots = new LinkedHashMap<>();
    private final Map<String, Map<String, List<IndexedStack>>> indexedByContainer = new LinkedHashMap<>();
    /**
     * Maps profile id to item UUID to every stack carrying that UUID. Stacks are keyed
     * "containerId:slot", so one container slot holds at most one candidate.
     */
    private final Map<String, Map<String, Map<String, IndexedStack>>> uniqueCandidates = new LinkedHashMap<>();
    /**
     * Maps profile id to item UUID to the candidate with the largest lastSeen; search shows only
     * this stack for that UUID.
     */
    private final Map<String, Map<String, IndexedStack>> newestUnique = new LinkedHashMap<>();
    /**
     * Rises by one for each snapshot replace that changes something, and once more per
     * replaceProfile call.
     */
    private long revision;

    /**
     * Returns false for a null or invalid snapshot, and for one equal to the stored snapshot. The
     * new snapshot is stored first either way, but only a changed one rebuilds its container's
     * entries and the UUID tables.
     */
    public synchronized boolean replace(ObservedContainerSnapshot snapshot) {
        if (snapshot == null || !snapshot.valid()) return false;
        Map<String, ObservedContainerSnapshot> byContainer =
                snapshots.computeIfAbsent(snapshot.profileId(), unused -> new LinkedHashMap<>());
        ObservedContainerSnapshot previous = byContainer.put(snapshot.containerId(), snapshot);
        if (snapshot.equals(previous)) return false;
        Map<String, List<IndexedStack>> profileIndex =
                indexedByContainer.computeIfAbsent(snapshot.profileId(), unused -> new LinkedHashMap<>());
        // The previous entries are needed so their UUID candidates can be withdrawn before the new
        // ones are added.
        List<IndexedStack> oldEntries = profileIndex.getOrDefault(snapshot.containerId(), List.of());
        List<IndexedStack> entries = new ArrayList<>();
        for (ObservedItem item : snapshot.items()) {
            entries.add(new IndexedStack(snapshot, item, item.searchableText()));
        }
        profileIndex.put(snapshot.containerId(), List.copyOf(entries));
        // Removal runs before addition inside updateUniqueItems, so a stack that stays in the same
        // slot ends up as the new entry.
        updateUniqueItems(snapshot.profileId(), oldEntries, entries);
        revision++;
        return true;
    }

    /**
     * Returns false when the container was not stored. Otherwise it drops the snapshot, its
     * entries and their UUID candidates, and re-chooses winners for the affected UUIDs.
     */
    public synchronized boolean remove(String profileId, String containerId) {
        Map<String, ObservedContainerSnapshot> byContainer = snapshots.get(profileId);
        if (byContainer == null || byContainer.remove(containerId) == null) return false;
        Map<String, List<IndexedStack>> profileIndex = indexedByContainer.get(profileId);
        if (profileIndex != null) {
            List<IndexedStack> removed = profileIndex.remove(containerId);
            if (removed != null) {
                updateUniqueItems(profileId, removed, List.of());
            }
        }
        revision++;
        return true;
    }

    /**
     * Discards everything held for the profile, then re-adds each non-null snapshot whose stripped
     * profileId equals profileId; snapshots for other profiles are ignored. revision rises even
     * for null or empty input.
     */
    public synchronized void replaceProfile(String profileId, Iterable<ObservedContainerSnapshot> values) {
        snapshots.remove(profileId);
        indexedByContainer.remove(profileId);
        uniqueCandidates.remove(profileId);
        newestUnique.remove(profileId);
        if (values != null) {
            for (ObservedContainerSnapshot snapshot : values) {
                if (snapshot != null && profileId.equals(snapshot.profileId())) {
                    replace(snapshot);
                }
            }
        }
        revision++;
    }

    public synchronized List<SearchResult> search(
            String profileId,
            String query,
            long now,
            String liveContainerId) {
        // The query goes through the same normalizeText as the indexed text, so formatting codes,
        // case, underscores and extra spaces do not affect matching.
        String normalizedQuery = ObservedItem.normalizeText(query);
        if (profileId == null || profileId.isBlank() || normalizedQuery.isBlank()) return List.of();
        String[] words = normalizedQuery.split("\\s+");
        Map<String, ResultBuilder> grouped = new LinkedHashMap<>();
        Map<String, List<IndexedStack>> profileIndex = indexedByContainer.get(profileId);
        if (profileIndex == null) return List.of();
        Map<String, IndexedStack> newestUniqueItems = newestUnique.getOrDefault(profileId, Map.of());
        for (List<IndexedStack> containerEntries : profileIndex.values()) {
            for (IndexedStack entry : containerEntries) {
                // A UUID-bearing stack is skipped unless it is the exact instance chosen as
                // newest, so an item seen in several containers is reported only where it was seen
                // last. Stacks without a UUID go straight to the word test.
                if ((!entry.item.itemUuid().isBlank()
                        && newestUniqueItems.get(entry.item.itemUuid()) != entry)
                        || !matches(entry.searchText, words)) continue;
                // Stacks are grouped by identityKey, and the first matching stack seeds the
                // result's item id and display name.
                grouped.computeIfAbsent(entry.item.identityKey(), unused -> new ResultBuilder(entry.item))
                        .add(entry.snapshot, entry.item, now, liveContainerId);
            }
        }
        List<SearchResult> results = grouped.values().stream().map(ResultBuilder::build).toList();
        // Results are ordered by rank ascending (exact, prefix, word prefix, other), then by
        // larger total quantity, then by display name.
        return results.stream()
                .sorted(Comparator.comparingInt((SearchResult result) -> rank(result, normalizedQuery))
                        .thenComparing(Comparator.comparingLong(SearchResult::totalQuantity).reversed())
                        .thenComparing(SearchResult::displayName))
                .toList();
    }

    public synchronized long revision() {
        return revision;
    }

    public synchronized int containerCount(String profileId) {
        Map<String, ObservedContainerSnapshot> values = snapshots.get(profileId);
        return values == null ? 0 : values.size();
    }

    public synchronized List<ObservedContainerSnapshot> snapshots(String profileId) {
        Map<String, ObservedContainerSnapshot> values = snapshots.get(profileId);
        return values == null ? List.of() : List.copyOf(values.values());
    }

    /**
     * True when every word occurs somewhere in the searchable text, not necessarily as a whole
     * word.
     */
    private static boolean matches(String searchable, String[] words) {
        for (String word : words) {
            if (!searchable.contains(word)) return false;
        }
        return true;
    }

    /**
     * Compares the normalized name and item id with the whole normalized query. For query "sword",
     * "sword" ranks 0, "sword of x" ranks 1, "iron sword" ranks 2 and "broadsword" ranks 3.
     */
    private static int rank(SearchResult result, String query) {
        String name = ObservedItem.normalizeText(result.displayName());
        String id = ObservedItem.normalizeText(result.itemId());
        if (name.equals(query) || id.equals(query)) return 0;
        if (name.startsWith(query) || id.startsWith(query)) return 1;
        if (wordStartsWith(name, query) || wordStartsWith(id, query)) return 2;
        return 3;
    }

    /**
     * Looks only at the first occurrence. Index 0 is excluded because rank 1 already covers it,
     * and a later occurrence must follow whitespace.
     */
    private static boolean wordStartsWith(String value, String query) {
        int index = value.indexOf(query);
        return index > 0 && Character.isWhitespace(value.charAt(index - 1));
    }

    /**
     * A container whose id equals liveContainerId is CURRENT at any age, and a null
     * liveContainerId matches nothing. Otherwise, with now 100,000,000 and lastSeen 20,000,000,
     * the gap of 80,000,000 is within a day, giving RECENT.
     */
    private static ObservationState state(
            ObservedContainerSnapshot snapshot,
            long now,
            String liveContainerId) {
        if (snapshot.containerId().equals(liveContainerId)) return ObservationState.CURRENT;
        return now - snapshot.lastSeen() <= RECENT_MILLIS
                ? ObservationState.RECENT
                : ObservationState.CACHED;
    }

    /**
     * Keeps the UUID tables consistent for one container change: removed stacks leave their
     * containerId:slot key, added stacks take theirs, and every touched UUID is re-evaluated. A
     * UUID with no candidates left is dropped from both maps. Otherwise the candidate with the
     * largest lastSeen wins, and because of >= a tie goes to the one later in insertion order.
     */
    private void updateUniqueItems(
            String profile,
            List<IndexedStack> removed,
            List<IndexedStack> added) {
        Map<String, Map<String, IndexedStack>> candidates = uniqueCandidates
                .computeIfAbsent(profile, unused -> new LinkedHashMap<>());
        Map<String, IndexedStack> winners = newestUnique.computeIfAbsent(profile, unused -> new LinkedHashMap<>());
        LinkedHashSet<String> touched = new LinkedHashSet<>();
        for (IndexedStack entry : removed) {
            String uuid = entry.item.itemUuid();
            if (uuid.isBlank()) continue;
            Map<String, IndexedStack> values = candidates.get(uuid);
            if (values != null) {
                values.remove(entry.snapshot.containerId() + ":" + entry.item.slot());
            }
            touched.add(uuid);
        }
        for (IndexedStack entry : added) {
            String uuid = entry.item.itemUuid();
            if (uuid.isBlank()) continue;
            candidates.computeIfAbsent(uuid, unused -> new LinkedHashMap<>())
                    .put(entry.snapshot.containerId() + ":" + entry.item.slot(), entry);
            touched.add(uuid);
        }
        for (String uuid : touched) {
            Map<String, IndexedStack> values = candidates.get(uuid);
            if (values == null || values.isEmpty()) {
                candidates.remove(uuid);
                winners.remove(uuid);
                continue;
            }
            IndexedStack newest = null;
            for (IndexedStack entry : values.values()) {
                if (newest == null || entry.snapshot.lastSeen() >= newest.snapshot.lastSeen()) {
                    newest = entry;
                }
            }
            winners.put(uuid, newest);
        }
    }

    /**
     * One stored stack, together with the snapshot it came from and its searchableText computed
     * once at indexing time.
     */
    private record IndexedStack(
            ObservedContainerSnapshot snapshot,
            ObservedItem item,
            String searchText) {}

    /**
     * One grouped search hit; totalQuantity is the sum of its locations' quantities.
     */
    public record SearchResult(
            String itemId,
            String displayName,
            long totalQuantity,
            List<LocationHit> locations) {}

    /**
     * Where a matching item was seen. Fields are copied from the snapshot, quantity is summed over
     * that container's matching stacks, and state is computed at search time.
     */
    public record LocationHit(
            String containerId,
            ItemLocationType locationType,
            String displayName,
            int page,
            String dimension,
            String zone,
            Integer x,
            Integer y,
            Integer z,
            long quantity,
            List<Integer> slots,
            long lastSeen,
            ObservationSource source,
            ObservationConfidence confidence,
            ObservationState state) {
        /**
         * Coordinates are usable only when all three axes are present.
         */
        public boolean hasCoordinates() {
            return x != null && y != null && z != null;
        }
    }

    /**
     * Accumulates the hits for one identityKey, with one HitBuilder per container id, in the order
     * containers are first met.
     */
    private static final class ResultBuilder {
        private final String itemId;
        private String displayName;
        private final Map<String, HitBuilder> hits = new LinkedHashMap<>();

        private ResultBuilder(ObservedItem seed) {
            // A stack without a custom item id is reported under its vanilla id.
            itemId = seed.itemId().isBlank() ? seed.vanillaItemId() : seed.itemId();
            displayName = seed.displayName();
        }

        private void add(
                ObservedContainerSnapshot snapshot,
                ObservedItem item,
                long now,
                String liveContainerId) {
            // A blank display name from the seed stack is replaced by the first non-blank one seen
            // later.
            if (displayName.isBlank() && !item.displayName().isBlank()) displayName = item.displayName();
            hits.computeIfAbsent(snapshot.containerId(), unused -> new HitBuilder(snapshot, now, liveContainerId))
                    .add(item);
        }

        private SearchResult build() {
            // Locations are ordered by ItemLocationType declaration order, then by container
            // display name.
            List<LocationHit> locations = hits.values().stream().map(HitBuilder::build)
                    .sorted(Comparator.comparing((LocationHit hit) -> hit.locationType().ordinal())
                            .thenComparing(LocationHit::displayName))
                    .toList();
            long total = locations.stream().mapToLong(LocationHit::quantity).sum();
            return new SearchResult(itemId, displayName, total, locations);
        }
    }

    /**
     * Collects one container's matching stacks into a LocationHit.
     */
    private static final class HitBuilder {
        private final ObservedContainerSnapshot snapshot;
        private final ObservationState state;
        private final LinkedHashSet<Integer> slots = new LinkedHashSet<>();
        private long quantity;

        private HitBuilder(
                ObservedContainerSnapshot snapshot,
                long now,
                String liveContainerId) {
            this.snapshot = snapshot;
            // Freshness is fixed when the container's first stack is added, using the now passed
            // to search.
            this.state = GlobalItemIndex.state(snapshot, now, liveContainerId);
        }

        private void add(ObservedItem item) {
            quantity += item.quantity();
            // Slot -1 marks an unknown slot and is left out; repeated slots are listed once.
            if (item.slot() >= 0) slots.add(item.slot());
        }

        private LocationHit build() {
            return new LocationHit(
                    snapshot.containerId(),
                    snapshot.locationType(),
                    snapshot.displayName(),
                    snapshot.page(),
                    snapshot.dimension(),
                    snapshot.zone(),
                    snapshot.x(),
                    snapshot.y(),
                    snapshot.z(),
                    quantity,
                    List.copyOf(slots),
                    snapshot.lastSeen(),
                    snapshot.source(),
                    snapshot.confidence(),
                    state);
        }
    }
}
