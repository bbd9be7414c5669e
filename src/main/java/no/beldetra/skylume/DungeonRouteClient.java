/*
 * Tracks the player's progress along a per-room secret route during a dungeon run and projects the
 * current step as waypoints. Block use, chat messages, container titles, secret-count changes and
 * entity sightings feed secretEvent and the pending chest-use record, which advance
 * DungeonRouteProgress. tick then rebuilds or reuses a cached DungeonRouteGuidance for the current
 * room and step, and the render callback draws what remains of it. File loads, imports and saves
 * run on one IO executor and hand their results back through Minecraft.execute before install
 * touches the shared static state. A change of run id (syncRun) wipes progress, choices and
 * caches.
 */
package no.beldetra.skylume;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.ChestBlock;

import no.beldetra.skylume.config.SafeJsonConfigIO;
import no.beldetra.skylume.dungeon.DungeonMap;
import no.beldetra.skylume.dungeon.DungeonRouteGuidance;
import no.beldetra.skylume.dungeon.DungeonRouteLibrary;
import no.beldetra.skylume.dungeon.DungeonRouteProgress;
import no.beldetra.skylume.dungeon.DungeonRoutes;
import no.beldetra.skylume.dungeon.DungeonState;
import no.beldetra.skylume.dungeon.DungeonTextParser;

/** Client wiring for secret routes: route selection, the waypoint projection and custom-route management. */
public final class DungeonRouteClient {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("skylume-dungeon-routes.json");
    /**
     * One worker thread, so the startup load, import reads and saves run in submission order and
     * never overlap.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(Thread.ofVirtual().name("SkyLume dungeon routes").factory());
    private static final DungeonRouteLibrary LIBRARY = DungeonRouteLibrary.bundled();
    private static final DungeonRouteProgress PROGRESS = new DungeonRouteProgress();
    private static DungeonRoutes.Pack custom = DungeonRoutes.Pack.empty();
    /**
     * Route picked per room id once the room is route-ready; it stays fixed for the run until
     * something clears the map, so walking around inside the room does not switch variant.
     */
    private static final Map<Integer, DungeonRoutes.Route> chosen = new HashMap<>();
    /**
     * Sentinel compared by identity in the render callback and restored by clearProjection; any
     * other value means a step is being shown.
     */
    private static final DungeonRoutes.Step EMPTY = new DungeonRoutes.Step(List.of(), List.of());
    private static UUID run;
    /**
     * tick rebuilds guidance only when its computed key differs from projectionKey, so setting it
     * to "" forces a rebuild on the next tick.
     */
    private static String projectionKey = "", secretLabel = "Secret";
    private static DungeonRoutes.Step projected = EMPTY;
    /**
     * Guidance cached per projection key, so returning to an already-seen room and step reuses its
     * state instead of starting over.
     */
    private static final Map<String, DungeonRouteGuidance> navigation = new HashMap<>();
    private static DungeonRouteGuidance guidance;
    /**
     * -1 means no room is being guided; the value is compared in tick to detect entering a
     * different room.
     */
    private static int guidingRoom = -1;
    /**
     * A chest click waiting for confirmation; it is accepted only within 3000 ms, in the same run
     * and room, and for the same route and step as when clicked.
     */
    private record ChestUse(UUID run, int room, String route, int step, net.minecraft.core.BlockPos pos, long time) {}
    private static ChestUse chestUse;
    private static String notice = "";
    private static long noticeUntil;
    /**
     * Keys of the form type:id, so each entity counts as a secret at most once per run.
     */
    private static final Set<String> observedEntities = new HashSet<>();
    /**
     * Volatile because the import error paths write status and busy on the IO thread while other
     * threads read them.
     */
    private static volatile String status = "Emberline + Quillhop routes included";
    private static volatile boolean busy;

    public static void initialize() {
        // Only main-hand clicks by the local, non-spectator player are tracked; PASS leaves the
        // normal interaction untouched.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (player == Minecraft.getInstance().player && hand == InteractionHand.MAIN_HAND && !player.isSpectator()) useBlock(hit.getBlockPos());
            return InteractionResult.PASS;
        });
        // A missing or unreadable file yields an empty pack; install runs on the client thread.
        IO.submit(() -> {var loaded = SafeJsonConfigIO.load(FILE, json -> DungeonRoutes.decode(json, "Unknown", "Local import"), DungeonRoutes.Pack::empty).value(); Minecraft.getInstance().execute(() -> install(loaded));});
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            // Nothing is drawn outside an active dungeon or with routes switched off.
            if (!DungeonClientService.state().active() || !SkyLumeSettings.get().dungeonRoutesEnabled) return;
            if (projected != EMPTY) WaypointRenderer.submitDungeonRoute(context, projected, guidance == null ? null : guidance.view(), guidance == null ? null : guidance.start(), secretLabel, SkyLumeSettings.get().dungeonRoutesThroughWalls);
        });
    }

    /**
     * Swaps in a new custom pack and drops every cached choice and guidance, then reprojects
     * immediately.
     */
    private static void install(DungeonRoutes.Pack value) {
        // Forget progress only for routes that were removed or replaced.
        for (var old : custom.routes()) if (!value.routes().contains(old)) PROGRESS.forgetRoute(old.id());
        custom = value; LIBRARY.install(value); chosen.clear(); navigation.clear(); chestUse = null; projectionKey = ""; tick();
    }

    /**
     * Before the room is route-ready there is no room-relative position, so the preferred variant
     * by name is returned uncached; afterwards the variant nearest the player's room-relative
     * position is picked once and cached. With no player the entry point passed to nearest is
     * null.
     */
    private static DungeonRoutes.Route selected(DungeonMap.Room room) {
        if (!room.routeReady()) return LIBRARY.selected(room.name(), SkyLumeSettings.get().dungeonRouteRooms);
        return chosen.computeIfAbsent(room.id(), ignored -> {
            var player = Minecraft.getInstance().player;
            var entry = player == null ? null : room.rotation().relative(new DungeonMap.Point(player.getX(), player.getY(), player.getZ()), room.anchorX(), room.anchorZ());
            return LIBRARY.nearest(room.name(), SkyLumeSettings.get().dungeonRouteRooms, entry);
        });
    }

    public static List<DungeonRoutes.Route> routes() { return LIBRARY.all(); }
    /**
     * One entry per room key, holding that room's selected variant, in the order rooms first
     * appear in routes().
     */
    public static List<DungeonRoutes.Route> rooms() { var byRoom = new java.util.LinkedHashMap<String, DungeonRoutes.Route>(); for (var route : routes()) byRoom.computeIfAbsent(DungeonRoutes.key(route.room()), ignored -> LIBRARY.selected(route.room(), SkyLumeSettings.get().dungeonRouteRooms)); return List.copyOf(byRoom.values()); }
    public static String status() { return status; }
    public static boolean busy() { return busy; }
    public static boolean enabled(String route) { return !SkyLumeSettings.get().dungeonRouteDisabledRooms.contains(base(route)); }
    /**
     * Strips everything from the first "~" before keying, so "Room~alt" and "Room" share a base
     * and are toggled together.
     */
    private static String base(String id) { return DungeonRoutes.key(id.split("~")[0]); }
    /**
     * remove returns false when the base was absent, in which case it is added; either way the
     * setting flips, is saved, and the projection is redone.
     */
    public static void toggle(String id) { var disabled = SkyLumeSettings.get().dungeonRouteDisabledRooms; var root = base(id); if (!disabled.remove(root)) disabled.add(root); SkyLumeSettings.save(); projectionKey = ""; tick(); }

    /**
     * Cycles the preferred variant for a room; with 3 options and the current at index 2, next is
     * (2+1)%3 = 0. A current variant not in the list gives index -1 and so picks option 0.
     */
    public static void nextVariant(String room) {
        var options = LIBRARY.variants(room);
        if (options.size() < 2) return;
        var preferred = SkyLumeSettings.get().dungeonRouteRooms;
        var current = LIBRARY.selected(room, preferred);
        int next = (options.indexOf(current) + 1) % options.size();
        // Every preference sharing this base is removed so exactly one remains for the room.
        preferred.removeIf(id -> base(id).equals(base(room)));
        preferred.add(options.get(next).id());
        // Rooms already resolved re-run the nearest lookup with the new preference.
        chosen.clear();
        SkyLumeSettings.save();
        projectionKey = "";
        tick();
    }

    public static void importFile(String value, String fallbackAuthor) {
        // Only one import at a time; a second call while busy is ignored.
        if (busy) return; busy = true; status = "Reading route file…";
        IO.submit(() -> {try {
            // Strips one leading and one trailing double quote, as in a path pasted with quotes,
            // then resolves it absolutely.
            var path = Path.of(value.trim().replaceAll("^\"|\"$", "")).toAbsolutePath().normalize();
            // Non-files and files over 8,000,000 bytes are rejected; the message reaches status
            // through the catch below.
            if (!Files.isRegularFile(path) || Files.size(path) > 8_000_000) throw new IllegalArgumentException("Choose a JSON file smaller than 8 MB");
            var imported = DungeonRoutes.decode(Files.readString(path), fallbackAuthor, path.getFileName().toString());
            Minecraft.getInstance().execute(() -> {
                // Imported routes replace existing ones with the same id, keeping the old position
                // in order; new ids are appended.
                var merged = new java.util.LinkedHashMap<String, DungeonRoutes.Route>(); custom.routes().forEach(route -> merged.put(route.id(), route)); imported.routes().forEach(route -> merged.put(route.id(), route));
                var next = new DungeonRoutes.Pack(1, List.copyOf(merged.values()));
                IO.submit(() -> {try {
                    // The validator handed to save reports whether the encoded text decodes again,
                    // returning false instead of throwing.
                    SafeJsonConfigIO.save(FILE, DungeonRoutes.encode(next), raw -> {try {DungeonRoutes.decode(raw, "", ""); return true;} catch (RuntimeException ignored) {return false;}});
                    // The pack is installed only after the save succeeded, so memory matches the
                    // file.
                    Minecraft.getInstance().execute(() -> {install(next); status = "Added " + imported.routes().size() + " custom routes · use the author button to select"; busy = false;});
                } catch (Exception exception) {status = "Could not save routes: " + exception.getMessage(); busy = false;}});
            });
        } catch (Exception exception) {status = "Import failed: " + exception.getMessage(); busy = false;}});
    }

    /**
     * Manual step change for the current room; pending chest state, notice and cached guidance are
     * dropped so the new step shows at once.
     */
    public static void step(int delta) {
        var room = DungeonClientService.state().currentRoom(); if (room == null) return;
        var route = selected(room); if (route == null) return;
        PROGRESS.move(room.id(), route, delta); chestUse = null; notice = ""; navigation.clear(); projectionKey = ""; tick(); DungeonHud.refresh();
    }

    public static void retrySkipped() {
        var room = DungeonClientService.state().currentRoom(); if (room == null) return;
        var route = selected(room); if (route == null) return;
        PROGRESS.retrySkipped(room.id(), route); chestUse = null; notice = ""; navigation.clear(); projectionKey = ""; tick(); DungeonHud.refresh();
    }

    /**
     * The room is found from the event's own world tile, not the player's room, and the position
     * is converted to room-relative coordinates through rotation and anchor before progress sees
     * it.
     */
    public static void secretEvent(String type, double x, double y, double z) {
        syncRun(); var state = DungeonClientService.state(); var room = state.map().at(DungeonMap.tile(x, z));
        if (!state.active() || room == null || !room.routeReady()) return;
        var route = selected(room); if (route == null) return;
        PROGRESS.event(room.id(), route, type, room.rotation().relative(new DungeonMap.Point(x, y, z), room.anchorX(), room.anchorZ()));
        tick(); DungeonHud.refresh();
    }

    /**
     * The entity is recorded as seen only after the room checks pass, so one seen before its room
     * is ready can still count later.
     */
    public static void entitySecret(String type, int id, double x, double y, double z) {
        syncRun(); var room = DungeonClientService.state().map().at(DungeonMap.tile(x, z));
        if (room != null && room.routeReady() && observedEntities.add(type + ":" + id)) secretEvent(type, x, y, z);
    }

    /**
     * Chest clicks are only recorded as pending because the chest may turn out locked; skulls,
     * levers and buttons count as an interact straight away.
     */
    public static void useBlock(net.minecraft.core.BlockPos pos) {
        syncRun(); var state = DungeonClientService.state(); var room = state.map().at(DungeonMap.tile(pos.getX(), pos.getZ()));
        var level = Minecraft.getInstance().level;
        if (!state.active() || room == null || !room.routeReady() || level == null) return;
        var block = level.getBlockState(pos).getBlock();
        if (block instanceof ChestBlock) {
            var route = selected(room); if (route == null) return;
            // The step at click time is stored so a later confirmation can check progress has not
            // moved since.
            chestUse = new ChestUse(run, room.id(), route.id(), PROGRESS.step(room.id(), route), pos.immutable(), System.currentTimeMillis());
        } else if (block instanceof net.minecraft.world.level.block.AbstractSkullBlock || block instanceof net.minecraft.world.level.block.LeverBlock || block instanceof net.minecraft.world.level.block.ButtonBlock) secretEvent("interact", pos.getX(), pos.getY(), pos.getZ());
        else if (block == net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK) secretEvent("interact", pos.getX(), pos.getY() + 1.0, pos.getZ());
    }

    public static void message(String text) {
        text = DungeonTextParser.clean(text);
        if (text.equals("This chest has already been searched!")) { confirmChest(); return; }
        if (!text.equals("That chest is locked!") && !text.equals("This chest is locked!")) return;
        // The pending click is consumed whether or not it turns out valid.
        var use = validChestUse(); chestUse = null; if (use == null) return;
        var room = DungeonClientService.state().map().at(DungeonMap.tile(use.pos().getX(), use.pos().getZ()));
        var route = selected(room);
        // Bails out if the route changed, progress moved since the click, or the route is already
        // finished.
        if (route == null || !route.id().equals(use.route()) || PROGRESS.step(room.id(), route) != use.step() || use.step() >= route.steps().size()) return;
        var target = DungeonRouteProgress.target(DungeonRoutes.world(route.steps().get(use.step()), room));
        // Only acts when the current target is an interact at the clicked chest, within 0.01
        // blocks.
        if (target == null || !target.type().equals("interact") || DungeonRouteProgress.distance(target.position(), new DungeonMap.Point(use.pos().getX(), use.pos().getY(), use.pos().getZ())) > .01) return;
        // With skipping on, the step is passed over and left for progress to resume later;
        // otherwise the player is only told.
        if (SkyLumeSettings.get().dungeonSkipLockedChests) { PROGRESS.move(room.id(), route, 1); projectionKey = ""; notice = "Chest deferred · we'll guide you back before the exit"; } else notice = "Chest locked · use the lever, or Skip step";
        // The notice is prepended to the instruction for 5000 ms.
        noticeUntil = System.currentTimeMillis() + 5000; tick(); DungeonHud.refresh();
    }

    public static void openedContainer(String title) { if (DungeonTextParser.clean(title).equals("Chest")) confirmChest(); }
    /**
     * A secret-count rise in the clicked chest's room confirms the pending chest.
     */
    public static void roomSecretCount(int room, Integer before, int after) { var use = validChestUse(); if (use != null && use.room() == room && before != null && after > before) confirmChest(); }

    private static ChestUse validChestUse() {
        var use = chestUse; var state = DungeonClientService.state();
        // Stale after 3000 ms, after the run changes, or outside an active dungeon.
        if (use == null || !state.active() || !Objects.equals(use.run(), state.runId()) || System.currentTimeMillis() - use.time() > 3000) return null;
        var room = state.map().at(DungeonMap.tile(use.pos().getX(), use.pos().getZ())); return room != null && room.id() == use.room() && room.routeReady() ? use : null;
    }

    private static void confirmChest() { var use = validChestUse(); chestUse = null; if (use == null) return; var p = use.pos(); secretEvent("interact", p.getX(), p.getY(), p.getZ()); }

    /**
     * While the notice has not expired and is not blank it is shown above the guidance
     * instruction.
     */
    public static String currentInstruction() { var text = guidance == null ? "" : guidance.view().instruction(); return System.currentTimeMillis() < noticeUntil && !notice.isBlank() ? notice + "\n" + text : text; }

    public static String currentStatus() {
        var state = DungeonClientService.state(); var room = state.currentRoom();
        if (!state.visible()) return "Routes start automatically when you enter a dungeon.";
        if (!SkyLumeSettings.get().dungeonRoutesEnabled) return "Secret routes are paused";
        if (room == null) return "Finding your room…";
        if (!room.identified()) return "Reading room layout…";
        if (!room.routeReady()) return room.name() + " · locating the room marker";
        var route = selected(room); if (route == null) return room.name() + " · no secret route for this room";
        int step = PROGRESS.step(room.id(), route);
        int skipped = PROGRESS.skipped(room.id(), route);
        // Step index 2 of a 5-step route reads "step 3/5"; an index at or past the end reads
        // "route complete".
        return room.name() + " · " + (!enabled(route.id()) ? "paused" : step >= route.steps().size() ? "route complete" : "step " + (step + 1) + "/" + route.steps().size()) + (skipped > 0 ? " · " + skipped + " deferred" : "") + " · " + route.variant();
    }

    public static void tick() {
        syncRun(); var state = DungeonClientService.state(); var room = state.currentRoom();
        // Any of these conditions hides the waypoints; the boss phase never shows routes.
        if (!state.active() || state.phase() == DungeonState.Phase.BOSS || room == null || !room.routeReady() || !SkyLumeSettings.get().dungeonRoutesEnabled || !enabled(room.name())) {clearProjection(); return;}
        var route = selected(room); if (route == null) {clearProjection(); return;}
        // A clicked chest that has become air counts as opened; confirmChest then ticks again
        // through secretEvent, so this tick stops here.
        if (chestUse != null) {var level = Minecraft.getInstance().level; if (validChestUse() == null) chestUse = null; else if (level != null && level.getBlockState(chestUse.pos()).isAir()) {confirmChest(); return;}}
        // A room marked complete, or with found secrets at or above a positive maximum, completes
        // the route's secret steps.
        var found = room.foundSecrets(); if (room.mark() == DungeonMap.Mark.COMPLETE || (found != null && room.maxSecrets() != null && room.maxSecrets() > 0 && found >= room.maxSecrets())) PROGRESS.completeSecrets(room.id(), route);
        // When a deferred step is resumed, cached guidance is dropped so the returning step is
        // projected fresh.
        if (PROGRESS.resumeDeferred(room.id(), route)) { navigation.clear(); projectionKey = ""; notice = "Returning to an uncollected secret"; noticeUntil = System.currentTimeMillis() + 5000; }
        var player = Minecraft.getInstance().player;
        if (player != null) PROGRESS.position(room.id(), route, room.rotation().relative(new DungeonMap.Point(player.getX(), player.getY(), player.getZ()), room.anchorX(), room.anchorZ()));
        int step = PROGRESS.step(room.id(), route);
        if (step >= route.steps().size()) {clearProjection(); return;}
        // Rotation and anchor are part of the key, so a room that is re-located rebuilds its
        // guidance.
        var key = room.id() + ":" + route.id() + ":" + room.rotation() + ":" + room.anchorX() + ":" + room.anchorZ() + ":" + step;
        if (!key.equals(projectionKey)) {
            guidance = navigation.computeIfAbsent(key, ignored -> { var value = new DungeonRouteGuidance(); value.reset(DungeonRoutes.world(route.steps().get(step), room)); return value; });
            // Entering another room restarts guidance from the step's start even when a cached
            // guidance exists.
            if (guidingRoom != room.id()) guidance.returnToStart(); // entering another room restarts guidance from the step's start
            guidingRoom = room.id();
            var marker = DungeonRouteProgress.target(route.steps().get(step));
            // Step index 0 is labelled "Secret 1"; an exit target is labelled "Exit".
            secretLabel = marker != null && marker.type().equals("exit") ? "Exit" : "Secret " + (step + 1);
            projectionKey = key;
        }
        if (player != null) {
            guidance.position(new DungeonMap.Point(player.getX(), player.getY(), player.getZ()));
        }
        // Waypoints drawn are only the part of the step the guidance still considers remaining.
        projected = guidance.view().remaining();
    }

    /**
     * A new run id resets everything tied to the previous run, including the entity dedup set.
     */
    private static void syncRun() { if (!Objects.equals(run, DungeonClientService.state().runId())) {run = DungeonClientService.state().runId(); PROGRESS.reset(); chosen.clear(); navigation.clear(); observedEntities.clear(); chestUse = null; notice = ""; clearProjection();} }
    private static void clearProjection() { projected = EMPTY; projectionKey = ""; guidance = null; guidingRoom = -1; }
}
