/*
 * Turns a stored JSON object of container snapshots for one profile into validated snapshots keyed
 * by canonical container id. Each value is read with Gson and rebuilt under the given profile id
 * and the canonical id from WorldContainerIdentity. Invalid snapshots are dropped, and failures
 * are counted rather than thrown.
 */
package no.beldetra.skylume.storage.locator;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ObservedSnapshotCodec {
    private ObservedSnapshotCodec() {}

    public static DecodeResult decode(String profileId, JsonElement element, Gson gson) {
        Map<String, ObservedContainerSnapshot> containers = new LinkedHashMap<>();
        int skipped = 0;
        // A missing or non-object element yields no containers and zero skipped.
        if (element == null || !element.isJsonObject()) return new DecodeResult(containers, skipped);

        for (Map.Entry<String, JsonElement> entry
                : element.getAsJsonObject().entrySet()) {
            try {
                // The JSON keys are ignored and identity comes from the canonical id, so several
                // entries can collapse into one container.
                ObservedContainerSnapshot snapshot = normalize(
                        profileId,
                        gson.fromJson(entry.getValue(), ObservedContainerSnapshot.class));
                if (snapshot == null) {
                    skipped++;
                    continue;
                }
                // When two entries share an id, the snapshot with the larger lastSeen is kept, and
                // an equal one replaces the earlier.
                containers.merge(
                        snapshot.containerId(),
                        snapshot,
                        (first, second) -> second.lastSeen() >= first.lastSeen() ? second : first);
            } catch (RuntimeException exception) {
                // A runtime failure while reading one entry, such as a malformed value, skips that
                // entry without stopping the rest.
                skipped++;
            }
        }
        return new DecodeResult(containers, skipped);
    }

    /**
     * Rebuilding through the constructor replaces the stored profile id and reapplies all
     * normalization. Returns null for null input, or for an invalid result such as a blank profile
     * or a lastSeen of 0.
     */
    public static ObservedContainerSnapshot normalize(String profileId, ObservedContainerSnapshot snapshot) {
    if (snapshot == null) {
        return null;
    }

    String containerId = WorldContainerIdentity.canonicalId(snapshot);

    ObservedContainerSnapshot normalized = new ObservedContainerSnapshot(
            profileId,
            containerId,
            snapshot.locationType(),
            snapshot.displayName(),
            snapshot.page(),
            snapshot.dimension(),
            snapshot.zone(),
            snapshot.x(),
            snapshot.y(),
            snapshot.z(),
            snapshot.lastSeen(),
            snapshot.source(),
            snapshot.confidence(),
            snapshot.items());

    return normalized.valid() ? normalized : null;
    }

    public record DecodeResult(
            Map<String, ObservedContainerSnapshot> containers,
            int skipped) {
        public DecodeResult {
            // Map.copyOf makes the result unmodifiable, but its iteration order is unspecified, so
            // decode order is not kept.
            containers = Map.copyOf(containers);
        }
    }
}
