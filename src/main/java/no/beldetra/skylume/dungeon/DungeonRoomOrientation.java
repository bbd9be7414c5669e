package no.beldetra.skylume.dungeon;

import java.util.List;

/**
 * Finds a room's marker: the blue terracotta block that sits at roof height in one corner of the
 * room. The corner it sits in gives the rotation, and its x/z become the anchor that route
 * coordinates are measured from (see DungeonMap.Rotation).
 */
public final class DungeonRoomOrientation {
    private static final String MARKER = "minecraft:blue_terracotta";

    private DungeonRoomOrientation() {
    }

    /** The room's rotation and the marker's world x/z. */
    public record Anchor(DungeonMap.Rotation rotation, int x, int z) {
    }

    /** Block id at x, y, z, or null where the chunk is not loaded. */
    @FunctionalInterface
    public interface BlockLookup {
        String block(int x, int y, int z);
    }

    /**
     * Tiles are map tiles of one room (row * 6 + column); each tile's room square runs from
     * column * 32 - 200 to column * 32 - 170 on x, and the same by row on z. Every corner of
     * every tile is tried at the roof height. The marker in a tile's north-west corner means
     * SOUTH, north-east WEST, south-east NORTH and south-west EAST, which keeps the route's
     * relative coordinates pointing into the room. The Fairy room has no marker; it is the same
     * from every side, so it is read as SOUTH from the north-west corner of its first tile.
     * Returns null while no marker is found.
     */
    public static Anchor find(List<Integer> tiles, int roof, boolean fairy, BlockLookup lookup) {
        // An empty tile list gives null, the same as no marker found. It also keeps orElseThrow
        // below from ever throwing.
        if (tiles.isEmpty()) return null;
        if (fairy) {
            int first = tiles.stream().min(Integer::compareTo).orElseThrow();
            // For example, tiles [8, 7] use tile 7 (column 1, row 1), so the anchor is x = 1 * 32
            // - 200 = -168 and z = -168.
            return new Anchor(DungeonMap.Rotation.SOUTH, first % 6 * 32 - 200, first / 6 * 32 - 200);
        }
        for (int tile : tiles) {
            // For example, tile 8 is column 2, row 1, so minX = -136 and minZ = -168.
            int minX = tile % 6 * 32 - 200, minZ = tile / 6 * 32 - 200;
            // The room square spans 31 blocks per side, so for tile 8, maxX = -106 and maxZ =
            // -138.
            int maxX = minX + 30, maxZ = minZ + 30;
            // The first tile in list order with a marker wins. Within a tile, corners are tried
            // north-west, north-east, south-east, then south-west.
            if (MARKER.equals(lookup.block(minX, roof, minZ))) return new Anchor(DungeonMap.Rotation.SOUTH, minX, minZ);
            if (MARKER.equals(lookup.block(maxX, roof, minZ))) return new Anchor(DungeonMap.Rotation.WEST, maxX, minZ);
            if (MARKER.equals(lookup.block(maxX, roof, maxZ))) return new Anchor(DungeonMap.Rotation.NORTH, maxX, maxZ);
            if (MARKER.equals(lookup.block(minX, roof, maxZ))) return new Anchor(DungeonMap.Rotation.EAST, minX, maxZ);
        }
        return null;
    }
}
