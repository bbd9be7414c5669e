package no.beldetra.skylume.dungeon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

/**
 * Known dungeon rooms, found by the block column at the centre of a map tile. The table is the
 * bundled text file /assets/skylume/data/dungeon-rooms.txt, one fingerprint per line:
 * {@code hash;name;type;shape;secrets}. Lines starting with # are comments and secrets may be
 * left empty. A room that spans several tiles has one line per tile column, all with the same
 * name, type, shape and secrets, so the tiles share one Definition.
 */
public final class DungeonRoomCatalog {
    private static final String RESOURCE = "/assets/skylume/data/dungeon-rooms.txt";
    /** The column is read from this height down to BOTTOM, both included. */
    private static final int TOP = 140;
    private static final int BOTTOM = 12;

    private final Map<Integer, Definition> byHash = new HashMap<>();
    private final Set<String> names = new HashSet<>();

    /**
     * type is ENTRANCE, BLOOD, TRAP, PUZZLE, FAIRY, CHAMPION or NORMAL; shape is 1x1, 1x2, 1x3,
     * 1x4, L or 2x2; secrets is null when not known.
     */
    public record Definition(String name, String type, String shape, Integer secrets) {
    }

    /** hash identifies the column below the roof; roof is the highest solid y, -1 for none. */
    public record Core(int hash, int roof) {
    }

    /** Loads the bundled table; without the file the catalog is empty. A malformed line throws. */
    public DungeonRoomCatalog() {
        try (InputStream input = DungeonRoomCatalog.class.getResourceAsStream(RESOURCE)) {
            if (input == null) return;
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) read(line);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private void read(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        String[] parts = text.split(";", -1);
        if (parts.length != 5) throw new IllegalArgumentException("Bad room line: " + line);
        Definition definition = new Definition(parts[1].strip(), parts[2].strip(), parts[3].strip(),
                parts[4].isBlank() ? null : Integer.valueOf(parts[4].strip()));
        byHash.put(Integer.parseInt(parts[0].strip()), definition);
        names.add(definition.name());
    }

    /** True when the table has a room with exactly this name. */
    public boolean contains(String name) {
        return names.contains(name);
    }

    /** The room with this fingerprint, or null. */
    public Definition find(int hash) {
        return byHash.get(hash);
    }

    /**
     * Reads block ids from y = 140 down to 12 through blockAt, which gives null where the chunk
     * is not loaded. The roof is the highest y that is not air; the hash is String.hashCode of
     * the ids from y = 12 up to the roof joined with ",". A column with an unloaded block gives
     * hash 0 and roof -1.
     */
    public static Core fingerprint(IntFunction<String> blockAt) {
        List<String> ids = new ArrayList<>();
        int roof = -1;
        for (int y = TOP; y >= BOTTOM; y--) {
            String id = blockAt.apply(y);
            if (id == null) return new Core(0, -1);
            if (roof < 0 && !id.endsWith("air")) roof = y;
            if (roof >= 0) ids.add(id);
        }
        if (roof < 0) return new Core(0, -1);
        // Collected from the roof down; the hash reads bottom up.
        Collections.reverse(ids);
        return new Core(String.join(",", ids).hashCode(), roof);
    }
}
