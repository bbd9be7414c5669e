/*
 * Builds a dungeon layout from a 128x128 map of colour indices arranged as a 6x6 grid of tiles
 * spaced size+4 pixels apart. update copies the pixels, calibrates size and origin from the
 * entrance room once, then rebuild flood-fills tiles into rooms and finds doors. identify, secrets
 * and entrance feed per-tile data into the same rebuild. Each rebuild publishes a new immutable
 * Snapshot with a higher revision.
 */
package no.beldetra.skylume.dungeon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DungeonMap {
	public enum Mark { UNKNOWN, OPEN, CLEARED, COMPLETE, FAILED }

	public record Point(double x, double y, double z) {
	}

	public enum Rotation {
		SOUTH, WEST, NORTH, EAST;

		/**
		 * Maps a room-relative point to world coordinates around anchor x,z, and relative undoes
		 * it. For example, WEST with p (1,y,2) and anchor (10,20) gives (8,y,21).
		 */
		public Point world(Point p, int x, int z) {
			return switch (this) {
				case SOUTH -> new Point(x + p.x, p.y, z + p.z);
				case WEST -> new Point(x - p.z, p.y, z + p.x);
				case NORTH -> new Point(x - p.x, p.y, z - p.z);
				case EAST -> new Point(x + p.z, p.y, z - p.x);
			};
		}

		public Point relative(Point p, int x, int z) {
			double a = p.x - x;
			double b = p.z - z;
			return switch (this) {
				case SOUTH -> new Point(a, p.y, b);
				case WEST -> new Point(b, p.y, -a);
				case NORTH -> new Point(-a, p.y, -b);
				case EAST -> new Point(-b, p.y, a);
			};
		}
	}

	public record Room(int id, List<Integer> tiles, String name, String type, Mark mark, Rotation rotation,
					   int anchorX, int anchorZ, Integer maxSecrets, Integer foundSecrets) {
		public Room(int id, List<Integer> tiles, String name, String type, Mark mark, Rotation rotation,
					int anchorX, int anchorZ, Integer maxSecrets) {
			this(id, tiles, name, type, mark, rotation, anchorX, anchorZ, maxSecrets, null);
		}

		public Room {
			tiles = List.copyOf(tiles);
		}

		public boolean identified() {
			return !name.isBlank();
		}

		public boolean routeReady() {
			return identified() && rotation != null;
		}
	}

	public record Door(int tile, boolean east, int color) {
	}

	public record Player(String name, double tileX, double tileZ, float yaw, boolean anonymous, boolean mapCoordinates) {
		public Player(String name, double tileX, double tileZ, float yaw, boolean anonymous) {
			this(name, tileX, tileZ, yaw, anonymous, false);
		}
	}

	public static final class Raster {
		private final byte[] colors;

		private Raster(byte[] colors) {
			this.colors = colors;
		}

		/**
		 * Row-major index, read as unsigned 0..255.
		 */
		public int packed(int x, int y) {
			return ((int) this.colors[y * 128 + x]) & 255;
		}
	}

	public record Projection(int roomSize, int x, int z) {
		public boolean ready() {
			return this.roomSize > 0;
		}

		/**
		 * Map-pixel players pass through. Tile units scale by the pitch: roomSize 16, x 5 and
		 * tileX 1.5 give 35.
		 */
		public double pixelX(Player player) {
			return player.mapCoordinates ? player.tileX : this.x + player.tileX * (this.roomSize + 4);
		}

		public double pixelZ(Player player) {
			return player.mapCoordinates ? player.tileZ : this.z + player.tileZ * (this.roomSize + 4);
		}
	}

	public record Snapshot(long revision, List<Room> rooms, List<Door> doors, List<Player> players, Raster raster,
						   Projection projection) {
		public Snapshot(long revision, List<Room> rooms, List<Door> doors, List<Player> players) {
			this(revision, rooms, doors, players, null, new Projection(0, 0, 0));
		}

		public Snapshot {
			rooms = List.copyOf(rooms);
			doors = List.copyOf(doors);
			players = List.copyOf(players);
		}

		public Room at(int tile) {
			for (Room r : rooms) if (r.tiles.contains(tile)) return r;
			return null;
		}

		public static Snapshot empty() {
			return new Snapshot(0, List.of(), List.of(), List.of());
		}
	}

	public record Identity(String name, String type, String shape, Integer secrets, int roof, Rotation rotation,
						   int anchorX, int anchorZ) {
	}

	private Snapshot snapshot = Snapshot.empty();
	/**
	 * pixels is a private copy of the last accepted map, and size 0 means not yet calibrated.
	 */
	private byte[] pixels;
	private Raster raster;
	private int size;
	private int originX, originZ;
	private final Map<Integer, Identity> identities = new HashMap<>();
	/**
	 * Secret counts go on every tile of a room, so any of its tiles finds them after rebuild
	 * regroups tiles.
	 */
	private final Map<Integer, Integer> foundSecrets = new HashMap<>();
	private final Map<Integer, Integer> totalSecrets = new HashMap<>();
	/**
	 * entranceTile -1 means unknown, and entranceX/Z hold the pixel corner of the entrance room
	 * found by calibrate.
	 */
	private int entranceTile = -1;
	private int entranceX, entranceZ;

	/**
	 * Highest found count recorded on any tile of the room, or null if the tile has no room or
	 * none is recorded.
	 */
	public Integer secrets(int tile) {
		Room room = snapshot.at(tile);
		return room == null ? null : room.tiles.stream()
				.map(foundSecrets::get)
				.filter(Objects::nonNull)
				.max(Integer::compareTo)
				.orElse(null);
	}

	public void secrets(int tile, int found, int total) {
		// Rejects negative counts, found above total and totals above 20. It skips the rebuild
		// when the room already shows these values.
		if (found < 0 || total < 0 || found > total || total > 20) return;
		Room room = snapshot.at(tile);
		if (room == null) return;
		if (Objects.equals(room.foundSecrets, found)
				&& Objects.equals(room.maxSecrets, total)) return;
		for (int t : room.tiles) {
			foundSecrets.put(t, found);
			totalSecrets.put(t, total);
		}
		rebuild();
	}

	public boolean calibrated() {
		return size > 0;
	}

	public boolean entranceKnown() {
		return entranceTile >= 0;
	}

	public void entrance(int tile) {
		// Once calibrated, the origin moves so this tile lands on the entrance corner. Size 16,
		// entranceX 45 and tile 8 (column 2) give originX 5.
		if (tile < 0 || tile >= 36 || entranceTile == tile) return;
		entranceTile = tile;
		if (size > 0) {
			originX = entranceX - (tile % 6) * (size + 4);
			originZ = entranceZ - (tile / 6) * (size + 4);
			rebuild();
		}
	}

	public Snapshot snapshot() {
		return snapshot;
	}

	public void reset() {
		snapshot = Snapshot.empty();
		identities.clear();
		foundSecrets.clear();
		totalSecrets.clear();
		pixels = null;
		raster = null;
		size = 0;
		entranceTile = -1;
	}

	public void identify(int tile, Identity value) {
		if (value.type.equals("ENTRANCE")) entrance(tile);
		if (!value.equals(identities.put(tile, value))) rebuild();
	}

	public void players(List<Player> players) {
		if (!players.equals(snapshot.players)) snapshot = new Snapshot(snapshot.revision, snapshot.rooms, snapshot.doors, players, snapshot.raster, snapshot.projection);
	}

	public boolean update(byte[] colors) {
		// Returns false for null, wrong-sized or unchanged maps. A failed calibration leaves size
		// 0, so the next map retries it.
		if (colors == null || colors.length != 128 * 128 || Arrays.equals(pixels, colors)) return false;
		if (size == 0) calibrate(colors);
		pixels = colors.clone();
		raster = new Raster(pixels);
		rebuild();
		return true;
	}

	/**
	 * Takes the first row run of colour 30 that is 16 or 18 long, and whose left column is also 30
	 * at its bottom row, as the tile size. With no entrance tile known, the origin is the corner
	 * modulo the pitch: x 45 with size 16 gives 5.
	 */
	private boolean calibrate(byte[] colors) {
		for (int y = 0; y < 128; y++) {
			for (int x = 0; x < 128; x++) {
				if ((colors[y * 128 + x] & 255) != 30) continue;
				int end = x;
				while (end < 128 && (colors[y * 128 + end] & 255) == 30) end++;
				int length = end - x;
				if ((length == 16 || length == 18) && y + length <= 128 && (colors[(y + length - 1) * 128 + x] & 255) == 30) {
					size = length;
					entranceX = x;
					entranceZ = y;
					originX = entranceTile < 0 ? x % (size + 4) : x - (entranceTile % 6) * (size + 4);
					originZ = entranceTile < 0 ? y % (size + 4) : y - (entranceTile / 6) * (size + 4);
					return true;
				}
				x = end;
			}
		}
		return false;
	}

	private int px(int x, int y) {
		// Off-map coordinates and a missing map read as 0, the empty colour.
		return pixels == null || x < 0 || y < 0 || x >= 128 || y >= 128 ? 0 : pixels[y * 128 + x] & 255;
	}

	private int x(int tile) {
		// Size 16, origin 5 and tile 8 give 5 + 2*20 = 45.
		return originX + (tile % 6) * (size + 4);
	}

	private int z(int tile) {
		return originZ + (tile / 6) * (size + 4);
	}

	/**
	 * Tiles sharing an identity with rotation and anchor join directly. Otherwise the gap pixel
	 * two past the nearer tile's edge must be non-empty.
	 */
	private boolean connected(int a, int b) {
		Identity ia = identities.get(a);
		Identity ib = identities.get(b);
		if (ia != null && ib != null && ia.rotation != null && ia.name.equals(ib.name) && ia.rotation == ib.rotation
				&& ia.anchorX == ib.anchorX && ia.anchorZ == ib.anchorZ) return true;
		if (size == 0) return false;
		int ax = x(a), az = z(a), bx = x(b), bz = z(b);
		return az == bz ? px(Math.min(ax, bx) + size + 2, az) != 0 : px(ax, Math.min(az, bz) + size + 2) != 0;
	}

	/**
	 * Walks all 36 tiles, recording doors on right and bottom edges and flood-filling each unseen
	 * non-empty or identified tile into a room of same-coloured connected neighbours.
	 */
	private void rebuild() {
		List<Room> rooms = new ArrayList<>();
		List<Door> doors = new ArrayList<>();
		boolean[] seen = new boolean[36];
		for (int tile = 0; tile < 36; tile++) {
			if (size == 0 && !identities.containsKey(tile)) continue;
			int ox = x(tile), oz = z(tile);
			int color = px(ox, oz);
			if (size > 0) {
				if (tile % 6 < 5) {
					int dc = px(ox + size + 2, oz + size / 2);
					// A door needs a filled gap at the edge middle but an empty one 4 pixels
					// before it, which a full room joint would fill.
					if (dc != 0 && px(ox + size + 2, oz + size / 2 - 4) == 0) doors.add(new Door(tile, true, dc));
				}
				if (tile / 6 < 5) {
					int dc = px(ox + size / 2, oz + size + 2);
					if (dc != 0 && px(ox + size / 2 - 4, oz + size + 2) == 0) doors.add(new Door(tile, false, dc));
				}
			}
			if (seen[tile] || color == 0 && !identities.containsKey(tile)) continue;
			List<Integer> group = new ArrayList<>();
			ArrayDeque<Integer> queue = new ArrayDeque<>();
			queue.add(tile);
			seen[tile] = true;
			while (!queue.isEmpty()) {
				int a = queue.remove();
				group.add(a);
				// -1 replaces side neighbours at row ends so indices do not wrap into the next
				// row.
				for (int b : new int[]{a - 6, a + 6, a % 6 == 0 ? -1 : a - 1, a % 6 == 5 ? -1 : a + 1}) {
					if (b >= 0 && b < 36 && !seen[b] && connected(a, b) && px(x(b), z(b)) == color) {
						seen[b] = true;
						queue.add(b);
					}
				}
			}
			group.sort(Integer::compareTo);
			Identity id = null;
			Mark mark = Mark.OPEN;
			String type = type(color);
			for (int t : group) {
				// Keeps taking identities until one with a rotation is found.
				if (id == null || id.rotation == null) {
					Identity known = identities.get(t);
					if (known != null) id = known;
				}
				int center = px(x(t) + size / 2, z(t) + size / 2);
				// A centre pixel unlike the room colour sets the mark. The last such tile wins,
				// and unlisted colours keep the earlier mark.
				if (center != color) mark = switch (center) {
					case 30 -> Mark.COMPLETE;
					case 18 -> Mark.FAILED;
					case 119 -> Mark.UNKNOWN;
					case 34 -> Mark.CLEARED;
					default -> mark;
				};
			}
			Rotation rotation = id == null ? null : id.rotation;
			int anchorX = id == null ? 0 : id.anchorX;
			int anchorZ = id == null ? 0 : id.anchorZ;
			// The first recorded total in tile order wins over the identity's secret count.
			Integer maximum = group.stream()
					.map(totalSecrets::get)
					.filter(Objects::nonNull)
					.findFirst()
					.orElse(id == null ? null : id.secrets);
			Integer found = group.stream()
					.map(foundSecrets::get)
					.filter(Objects::nonNull)
					.max(Integer::compareTo)
					.orElse(null);
			// A complete room reports all its secrets as found.
			rooms.add(new Room(group.getFirst(), group, id == null ? "" : id.name, id == null ? type : id.type, mark, rotation,
					anchorX, anchorZ, maximum, mark == Mark.COMPLETE ? maximum : found));
		}
		snapshot = new Snapshot(snapshot.revision + 1, rooms, doors, snapshot.players, raster, new Projection(size, originX, originZ));
	}

	public static int tileCount(String shape) {
		return switch (shape) {
			case "1x2" -> 2;
			case "1x3", "L" -> 3;
			case "1x4", "2x2" -> 4;
			default -> 1;
		};
	}

	public static String type(int color) {
		return switch (color) {
			case 74 -> "CHAMPION";
			case 18 -> "BLOOD";
			case 62 -> "TRAP";
			case 30 -> "ENTRANCE";
			case 66 -> "PUZZLE";
			case 82 -> "FAIRY";
			case 63 -> "NORMAL";
			default -> "UNKNOWN";
		};
	}

	public static int tile(double x, double z) {
		// Shifts by 201 and divides by 32, so x -10 and z -100 give column 5, row 3 and tile 23.
		// Columns or rows outside 0..5 give -1.
		int a = ((int) Math.floor(x) + 201) >> 5;
		int b = ((int) Math.floor(z) + 201) >> 5;
		return a < 0 || b < 0 || a > 5 || b > 5 ? -1 : a + b * 6;
	}

	public Player mapPlayer(String name, byte x, byte z, float yaw, boolean anonymous) {
		// Signed map bytes give pixel x/2+64. Calibrated maps convert this to tile units: size 16,
		// origin 5 and x -40 give (44-5)/20 = 1.95.
		if (size == 0) return new Player(name, x / 2d + 64d, z / 2d + 64d, yaw, anonymous, true);
		return new Player(name, (((x + 128) / 2d) - originX) / (size + 4d), (((z + 128) / 2d) - originZ) / (size + 4d), yaw, anonymous);
	}
}
