// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.saveddata.maps;

import java.util.ArrayList;
import java.util.List;

/** A 128x128 map's colour ids (row-major) and its markers. */
public class MapItemSavedData {
    public byte[] colors = new byte[128 * 128];
    private final List<MapDecoration> decorations = new ArrayList<>();

    public Iterable<MapDecoration> getDecorations() {
        return decorations;
    }

    /** Replaces the markers, as a map update does. */
    public void setDecorations(List<MapDecoration> markers) {
        decorations.clear();
        decorations.addAll(markers);
    }
}
