package no.beldetra.skylume;

import java.io.IOException;
import java.nio.file.Path;

import com.google.gson.Gson;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import no.beldetra.skylume.config.SafeJsonConfigIO;
import no.beldetra.skylume.state.ClientThreadExecutor;
import no.beldetra.skylume.waypoints.WaypointPosition;
import no.beldetra.skylume.waypoints.WaypointService;
import no.beldetra.skylume.waypoints.WaypointSource;
import no.beldetra.skylume.waypoints.WaypointStore;

/**
 * Owns the client's live WaypointService, which runs on the client thread, and its file
 * config/skylume/waypoints.json. Every published change marks the store dirty; the tick writes it
 * at most once every two seconds, and saveNow writes it at once. Item-locator session waypoints
 * are never written.
 */
public final class WaypointClientService {
    private static final Path FILE = SkyLumeConfigFiles.file("waypoints.json", null);
    private static final Gson GSON = new Gson();
    private static final long SAVE_DELAY_MILLIS = 2_000L;
    private static final WaypointService SERVICE = new WaypointService(new MinecraftClientThread());
    private static boolean dirty;
    private static long lastSaveAt;
    private static String lastZone = "";
    /** The recorder screen to reopen after "Return to game"; null when there is none. */
    private static Screen recordingReturnScreen;

    private WaypointClientService() {
    }

    /** Loads the saved store (a damaged file falls back to its backup, then to empty). */
    public static void initialize() {
        WaypointStore store = SafeJsonConfigIO.load(FILE, json -> GSON.fromJson(json, WaypointStore.class), WaypointStore::new).value();
        SERVICE.restore(store);
        // The freshly loaded store counts as saved; only later published changes mark it dirty.
        SERVICE.subscribe(snapshot -> dirty = true, false);
        dirty = false;
    }

    public static WaypointService service() {
        return SERVICE;
    }

    /** The current zone key, "" outside a world; see WaypointZoneResolver.resolve. */
    public static String zoneKey() {
        return WaypointZoneResolver.resolve(Minecraft.getInstance());
    }

    /**
     * Runs expiry, reached waypoints and route steps for the player's position, expires
     * zone-bound waypoints when the zone changes, samples a running route recording and writes
     * pending changes. A blank zone (no world yet, sidebar not sent) never counts as a change.
     */
    public static void tick(Minecraft client) {
        String zone = WaypointZoneResolver.resolve(client);
        // lastZone only ever takes non-blank keys, so a blank gap followed by the same zone
        // expires nothing.
        if (!zone.isBlank() && !zone.equals(lastZone)) {
            SERVICE.onZoneChanged(lastZone, zone);
            lastZone = zone;
        }
        // A null position is passed while there is no player.
        WaypointPosition player = client.player == null ? null
                : new WaypointPosition(client.player.getX(), client.player.getY(), client.player.getZ());
        SERVICE.tick(player, zone);
        WaypointRecordingClient.sample(false);
        // This limits writes to one every two seconds while changes keep coming.
        if (dirty && System.currentTimeMillis() - lastSaveAt >= SAVE_DELAY_MILLIS) saveNow();
    }

    /** A running route recording pauses; it stays in memory for review. */
    public static void onWorldChanged() {
        WaypointRecordingClient.pauseForWorldChange();
    }

    /** Drops every non-permanent waypoint, forgets the zone and writes the store. */
    public static void onDisconnect() {
        SERVICE.onDisconnect();
        WaypointRecordingClient.pauseForWorldChange();
        lastZone = "";
        // A recorder screen from the old world is not reopened after a disconnect.
        recordingReturnScreen = null;
        saveNow();
    }

    /** Writes the published store now; a failed write is logged and retried on a later tick. */
    public static void saveNow() {
        WaypointStore store = SERVICE.exportStore();
        // LOCATOR waypoints are left out of what is written, so session waypoints never reach the
        // file.
        store.waypoints = store.waypoints.stream().filter(value -> value.source != WaypointSource.LOCATOR).toList();
        // Stamped before the write, so a failing write is retried only after another two seconds.
        lastSaveAt = System.currentTimeMillis();
        try {
            // The check passed along parses the written JSON back and requires a non-null store.
            SafeJsonConfigIO.save(FILE, GSON.toJson(store), json -> GSON.fromJson(json, WaypointStore.class) != null);
            // Cleared only when the write succeeded; a failure keeps the store dirty for the next
            // tick.
            dirty = false;
        } catch (IOException | RuntimeException exception) {
            SkyLumeClient.LOGGER.warn("Could not save waypoints", exception);
        }
    }

    public static void setRecordingReturnScreen(Screen screen) {
        recordingReturnScreen = screen;
    }

    /**
     * Lets the waypoint service test for and post work to the client thread.
     */
    private static final class MinecraftClientThread implements ClientThreadExecutor {
        @Override
        public boolean isOnClientThread() {
            return Minecraft.getInstance().isSameThread();
        }

        @Override
        public void execute(Runnable task) {
            Minecraft.getInstance().execute(task);
        }
    }
}
