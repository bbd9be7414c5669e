/*
 * Records one container's observed contents at a point in time. The compact constructor normalizes
 * every field: strings become stripped and non-null, page is at least -1, and lastSeen is at least
 * 0. A missing location type, source or confidence gets a default, and items keeps only non-null
 * valid stacks in an unmodifiable list. Since normalization happens here, snapshots built from
 * differently padded input can compare equal.
 */
package no.beldetra.skylume.storage.locator;

import java.util.List;
import java.util.Objects;

public record ObservedContainerSnapshot(
        String profileId,
        String containerId,
        ItemLocationType locationType,
        String displayName,
        int page,
        String dimension,
        String zone,
        Integer x,
        Integer y,
        Integer z,
        long lastSeen,
        ObservationSource source,
        ObservationConfidence confidence,
        List<ObservedItem> items) {
    public ObservedContainerSnapshot {
        profileId = safe(profileId).strip();
        containerId = safe(containerId).strip();
        locationType = locationType == null ? ItemLocationType.OTHER_CONTAINER : locationType;
        displayName = safe(displayName).strip();
        page = Math.max(-1, page);
        dimension = safe(dimension).strip();
        zone = safe(zone).strip();
        lastSeen = Math.max(0L, lastSeen);
        source = source == null ? ObservationSource.LIVE_CONTAINER : source;
        confidence = confidence == null ? ObservationConfidence.LOW : confidence;
        items = items == null
                ? List.of()
                : items.stream().filter(Objects::nonNull).filter(ObservedItem::valid).toList();
    }

    /**
     * The profile "unknown" is rejected in any letter case. A lastSeen of 0 makes the snapshot
     * invalid, and negative input also becomes 0.
     */
    public boolean valid() {
        return !profileId.isBlank()
                && !profileId.equalsIgnoreCase("unknown")
                && !containerId.isBlank()
                && lastSeen > 0L;
    }

    public boolean hasCoordinates() {
        return x != null && y != null && z != null;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
