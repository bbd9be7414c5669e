/*
 * Destination for item navigation. The constructor strips the text fields, turns null strings into
 * empty ones and a null island into UNKNOWN, so accessors never return null.
 */
package no.beldetra.skylume.storage.locator;

public record ItemLocatorTarget(
        String profileKey,
        String itemName,
        String containerName,
        String containerId,
        SkyBlockIsland island,
        String dimension,
        int x,
        int y,
        int z) {
    public ItemLocatorTarget {
        profileKey = clean(profileKey);
        itemName = clean(itemName);
        containerName = clean(containerName);
        containerId = clean(containerId);
        island = island == null ? SkyBlockIsland.UNKNOWN : island;
        dimension = clean(dimension);
    }

    /**
     * containerName may be blank and the coordinates are not checked; the island must report
     * reliableForNavigation.
     */
    public boolean valid() {
        return !profileKey.isBlank()
                && !itemName.isBlank()
                && !containerId.isBlank()
                && island.reliableForNavigation()
                && !dimension.isBlank();
    }

    private static String clean(String value) {
        return value == null ? "" : value.strip();
    }
}
