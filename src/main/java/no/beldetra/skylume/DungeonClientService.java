/*
 * Tracks Hypixel SkyBlock dungeon runs on the client. A tick throttled to every 250 ms reads the
 * sidebar and tab list, feeds what it parses into a shared DungeonStateService, and, while a run
 * is visible outside the boss phase, binds the dungeon map item and fingerprints room blocks to
 * identify tiles. Chat, action-bar, map-packet and entity-event hooks update the same state
 * between ticks. Per-run caches are keyed by map tile and cleared when the run id or the world
 * changes. Network lookups run on a single background thread and post their results back through
 * client.execute.
 */
package no.beldetra.skylume;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import no.beldetra.skylume.dungeon.DungeonBonusData;
import no.beldetra.skylume.dungeon.DungeonMap;
import no.beldetra.skylume.dungeon.DungeonObservation;
import no.beldetra.skylume.dungeon.DungeonRoomCatalog;
import no.beldetra.skylume.dungeon.DungeonRoomOrientation;
import no.beldetra.skylume.dungeon.DungeonScoreAlerts;
import no.beldetra.skylume.dungeon.DungeonScoreMessages;
import no.beldetra.skylume.dungeon.DungeonState;
import no.beldetra.skylume.dungeon.DungeonStateService;
import no.beldetra.skylume.dungeon.DungeonTextParser;
import no.beldetra.skylume.mixin.PlayerTabOrderAccessor;
import no.beldetra.skylume.party.DungeonRosterEntry;
import no.beldetra.skylume.prices.MarketHttpClient;
import no.beldetra.skylume.profile.SkyblockerProfileDataProvider;

public final class DungeonClientService {
    /**
     * Built on the party roster's state service with wall-clock time; reads elsewhere go through
     * state(), which takes a fresh snapshot on each call.
     */
    private static final DungeonStateService STATE = new DungeonStateService(PartyRoster.stateService(), System::currentTimeMillis);
    private static final DungeonRoomCatalog CATALOG = new DungeonRoomCatalog();
    /**
     * A single thread runs the election and profile lookups one after another, off the client
     * thread.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(
            Thread.ofVirtual().name("SkyLume dungeon data").factory());
    /**
     * Each 36-slot array is indexed by map tile on a 6x6 grid, where column = tile % 6 and row =
     * tile / 6.
     */
    private static final long[] scannedAt = new long[36];
    private static final boolean[] identified = new boolean[36];
    /**
     * nextTick gates full ticks, nextMayor schedules the election lookup, and missingSince holds
     * when parsing first stopped reporting a dungeon (0 means it has not stopped).
     */
    private static long nextTick, nextMayor, missingSince;
    /**
     * lastRun detects a change of run id; spiritRequested and completedRun keep the spirit lookup
     * and completion handling to once per run.
     */
    private static UUID lastRun, spiritRequested, completedRun;
    private static final DungeonRoomCatalog.Definition[] definitions = new DungeonRoomCatalog.Definition[36];
    private static final DungeonRoomCatalog.Core[] cores = new DungeonRoomCatalog.Core[36];
    /**
     * Id of the map bound as the dungeon map; null sends recoverMap to FALLBACK_MAP and then to
     * mapCandidates.
     */
    private static MapId cachedMap;
    /**
     * Insertion order keeps the oldest candidate first, and mapPacket caps the set at four ids.
     */
    private static final LinkedHashSet<MapId> mapCandidates = new LinkedHashSet<>();
    /** Dungeon maps that loaded locally but could not be calibrated, so a later packet can retry them. */
    private static final Set<MapId> rejectedMaps = new HashSet<>();
    private static final String START_MESSAGE = "[NPC] Mort: You should find it useful if you get lost.";
    /**
     * Arrival time of a start message that came before the run was visible; 0 means none is
     * pending.
     */
    private static long pendingStart;
    private static final MapId FALLBACK_MAP = new MapId(1024);
    /**
     * Tile that scanOrder was last sorted around; -1 until the first sort.
     */
    private static int scanOrigin = -1;
    private static final DungeonScoreAlerts SCORE_ALERTS = new DungeonScoreAlerts();
    private static Integer[] scanOrder = new Integer[36];
    /**
     * A single mutable position shared by every block() call, so no position is allocated per
     * block read.
     */
    private static final BlockPos.MutableBlockPos SCAN_POS = new BlockPos.MutableBlockPos();
    private static long nextMortScan;
    private static List<String> sidebar = List.of();
    /**
     * Markers rebuilt from map decorations by recoverMap; tick lays live positions over them.
     */
    private static List<DungeonMap.Player> remotePlayers = List.of();
    private static final MarketHttpClient HTTP = new MarketHttpClient("dungeons");

    public static DungeonStateService service() { return STATE; }
    public static boolean knownRoom(String name) { return CATALOG.contains(name); }
    public static DungeonState state() { return STATE.snapshot(); }

    public static List<String> sidebar() {
        return sidebar;
    }

    public static void initialize() {
        DungeonMapTexture.initialize();
        DungeonRouteClient.initialize();
    }

    public static void tick(Minecraft client) {
        long now = System.currentTimeMillis();
        // Between full ticks only the route client advances, and only while in a world outside the
        // sandbox.
        if (now < nextTick) {
            if (client.level != null && client.player != null && !DeveloperTestSandbox.isActive()) {
                DungeonRouteClient.tick();
            }
            return;
        }
        // The next full tick is scheduled before the early returns, so even an aborted tick waits
        // 250 ms.
        nextTick = now + 250;
        if (client.level == null || client.getConnection() == null || client.player == null
                || DeveloperTestSandbox.isActive()) {
            return;
        }
        sidebar = WaypointZoneResolver.sidebarLines(client);
        // A known non-dungeon location leaves at once, with no grace period.
        if (SkyBlockLocationClient.locationKnown() && !SkyBlockLocationClient.inDungeon()) {
            STATE.leave();
            remotePlayers = List.of();
            DungeonRouteClient.tick();
            return;
        }
        if (!SkyBlockLocationClient.inSkyBlock() && !WaypointZoneResolver.hasSkyBlockSidebar(client)) {
            STATE.leave();
            remotePlayers = List.of();
            DungeonRouteClient.tick();
            return;
        }
        // Tab names are collected in the server's tab order through the accessor; entries without
        // a display name are skipped.
        List<String> tab = new ArrayList<>();
        for (PlayerInfo info : client.getConnection().getListedOnlinePlayers().stream()
                .sorted(PlayerTabOrderAccessor.skylume$order()).toList()) {
            Component name = info.getTabListDisplayName();
            if (name != null) tab.add(name.getString());
        }
        DungeonObservation observation = DungeonTextParser.parse(sidebar, tab);
        // A known location overrides the text-derived dungeon flag and supplies the server name.
        if (SkyBlockLocationClient.locationKnown()) {
            observation = observation.withLocation(SkyBlockLocationClient.inDungeon(), SkyBlockLocationClient.serverName());
        }
        if (!observation.inDungeon()) {
            // Grace period: with the dungeon missing from t=1000, a tick at t=4250 sees 3250 >
            // 3000 and leaves, so brief sidebar gaps do not end the run.
            if (missingSince == 0) missingSince = now;
            if (now - missingSince > 3_000) {
                STATE.leave();
                remotePlayers = List.of();
            }
            DungeonRouteClient.tick();
            return;
        }
        missingSince = 0;
        STATE.observe(observation);
        if (pendingStart != 0) {
            // A deferred start message is replayed with the local user name only if it is at most
            // 5 s old; an older one is dropped.
            if (now - pendingStart <= 5_000) STATE.message(START_MESSAGE, client.getUser().getName());
            pendingStart = 0;
        }
        // A new run id clears the per-run tile caches and the bound map. Map candidates and
        // rejections are kept.
        if (!Objects.equals(lastRun, state().runId())) {
            Arrays.fill(scannedAt, 0);
            Arrays.fill(identified, false);
            Arrays.fill(definitions, null);
            Arrays.fill(cores, null);
            cachedMap = null;
            remotePlayers = List.of();
            lastRun = state().runId();
            SCORE_ALERTS.reset();
            spiritRequested = null;
        }
        // Map binding and room scanning stop in the boss phase.
        if (state().visible() && state().phase() != DungeonState.Phase.BOSS) {
            recoverMap(client);
            scanRooms(client, now);
        }
        STATE.position(client.player.getX(), client.player.getY(), client.player.getZ());
        List<DungeonMap.Player> players = new ArrayList<>(remotePlayers);
        for (AbstractClientPlayer player : client.level.players()) {
            // Live positions of the local player and party members replace their map markers,
            // matched by name ignoring case. For example, x = -185 gives (-185 + 201) / 32 = 0.5,
            // the middle of tile column 0.
            if (STATE.map().calibrated() && (state().party().member(player.getName().getString()).isPresent()
                    || player == client.player)) {
                String name = player.getName().getString();
                players.removeIf(p -> p.name().equalsIgnoreCase(name));
                players.add(new DungeonMap.Player(name, (player.getX() + 201) / 32.0,
                        (player.getZ() + 201) / 32.0, player.getYRot(), false));
            }
        }
        STATE.map().players(players);
        STATE.tick();
        updateBonuses(client, now);
        if (state().active()) {
            // A positive milestone means the projected score has just crossed an alert threshold.
            var change = SCORE_ALERTS.update(state().score(), now);
            int threshold = change.milestone();
            if (threshold > 0) {
                // Only the banner depends on this setting; shareScore checks its own setting.
                if (SkyLumeSettings.get().dungeonScoreAlerts) showScoreMilestone(client, threshold);
                shareScore(client, threshold);
            }
        }
        checkCompletion();
        DungeonRouteClient.tick();
        DungeonHud.refresh();
    }

    /** Shows the projected score milestone as a title banner. */
    static void showScoreMilestone(Minecraft client, int threshold) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // The subtitle marks the banner as a projection that may fall.
        if (!settings.dungeonScoreAlerts || client.player == null || threshold != 270 && threshold != 300) return;
        client.gui.resetTitleTimes();
        client.gui.setSubtitle(Component.literal("Projected \u00b7 may decrease").withColor(0xCCCCCC));
        client.gui.setTitle(Component.literal(threshold + " score! (" + (threshold == 300 ? "S+" : "S") + ")")
                .withColor(threshold == 300 ? 0x55FF55 : 0xFFFF55));
        if (settings.dungeonScoreAlertSound) {
            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING.value(), 0.1F, 1.0F));
        }
    }

    /**
     * Posts the milestone line to party chat, or to all-chat when the player is not in a
     * party with others.
     */
    static void shareScore(Minecraft client, int threshold) {
        // Nothing is sent if sharing is off or there is no connection or player.
        if (!SkyLumeSettings.get().dungeonShareScore || client.getConnection() == null || client.player == null) return;
        DungeonState s = state();
        SkyLumeSettings settings = SkyLumeSettings.get();
        String message = DungeonScoreMessages.render(
                threshold == 300 ? settings.dungeonScoreMessage300 : settings.dungeonScoreMessage270,
                threshold, s.score().projected(), s.floor().name(), s.secrets(), s.deaths(), s.elapsedSeconds());
        // A template that renders blank suppresses the message.
        if (message.isBlank()) return;
        if (s.party().inParty() && s.party().members().size() > 1) {
            client.getConnection().sendCommand("pc " + message);
        } else {
            client.getConnection().sendCommand("ac " + message);
        }
    }

    private static void scanRooms(Minecraft client, long now) {
        // Each call has a 2 ms budget and fingerprints at most two tiles.
        long deadline = System.nanoTime() + 2_000_000;
        int scanned = 0;
        int current = DungeonMap.tile(client.player.getX(), client.player.getZ());
        // The order is rebuilt only when the player enters another tile. It is sorted by grid
        // distance: from tile 14 (column 2, row 2), tile 21 (column 3, row 3) is at distance 2.
        // When current is negative, the order stays 0 to 35.
        if (current != scanOrigin || scanOrder[0] == null) {
            scanOrigin = current;
            for (int i = 0; i < 36; i++) scanOrder[i] = i;
            // Scan the tiles nearest the player first.
            if (current >= 0) Arrays.sort(scanOrder, Comparator.comparingInt(t ->
                    Math.abs(t % 6 - current % 6) + Math.abs(t / 6 - current / 6)));
        }
        for (int n = 0; n < 36 && scanned < 2 && System.nanoTime() < deadline; n++) {
            int tile = scanOrder[n];
            // Identified tiles are skipped. The player's own tile is rescanned after 500 ms, every
            // other tile after 5 s.
            if (tile < 0 || identified[tile] || now - scannedAt[tile] < (tile == current ? 500 : 5_000)) continue;
            // Scan column of the tile; for tile 7 (column 1, row 1), x = z = 32 - 185 = -153.
            int x = (tile % 6) * 32 - 185, z = (tile / 6) * 32 - 185;
            // An unloaded chunk does not update scannedAt, so the tile is tried again on the next
            // call.
            if (!client.level.getChunkSource().hasChunk(x >> 4, z >> 4)) continue;
            scannedAt[tile] = now;
            scanned++;
            // Once a catalog match is stored, the fingerprint is not recomputed. A tile with no
            // match is fingerprinted again on each rescan.
            if (definitions[tile] == null) {
                cores[tile] = DungeonRoomCatalog.fingerprint(y -> block(client, x, y, z));
                definitions[tile] = CATALOG.find(cores[tile].hash());
            }
            DungeonRoomCatalog.Definition definition = definitions[tile];
            if (definition == null) continue;
            List<Integer> group = new ArrayList<>();
            group.add(tile);
            // Flood-fills orthogonal neighbours that hold the same definition. The -1 guards stop
            // a row edge from wrapping, so tile 5 never joins tile 6.
            if (!definition.shape().equals("1x1")) {
                for (int cursor = 0; cursor < group.size(); cursor++) {
                    int t = group.get(cursor);
                    for (int other : new int[]{t - 6, t + 6,
                            t % 6 == 0 ? -1 : t - 1, t % 6 == 5 ? -1 : t + 1}) {
                        if (other >= 0 && other < 36 && !group.contains(other) && definition.equals(definitions[other])) {
                            group.add(other);
                        }
                    }
                }
            }
            // Orientation is searched only when the group has exactly as many tiles as the shape
            // needs; otherwise the anchor stays null.
            DungeonRoomOrientation.Anchor anchor = group.size() == DungeonMap.tileCount(definition.shape())
                    ? DungeonRoomOrientation.find(group, cores[tile].roof(), definition.name().equals("Fairy"),
                    (bx, by, bz) -> block(client, bx, by, bz)) : null;

            for (int t : group) {
                // Every tile in the group gets the same identity, including the roof value read at
                // the scanned tile.
                STATE.map().identify(t, new DungeonMap.Identity(definition.name(), definition.type(), definition.shape(),
                        definition.secrets(), cores[tile].roof(), anchor == null ? null : anchor.rotation(),
                        anchor == null ? 0 : anchor.x(), anchor == null ? 0 : anchor.z()));
                // Tiles stay unidentified, and are rescanned, until an anchor is found.
                identified[t] = anchor != null;
            }
        }
    }

    private static String block(Minecraft client, int x, int y, int z) {
        // Returns null for an unloaded chunk; otherwise the block's registry id string.
        if (!client.level.getChunkSource().hasChunk(x >> 4, z >> 4)) return null;
        return BuiltInRegistries.BLOCK.getKey(client.level.getBlockState(SCAN_POS.set(x, y, z)).getBlock()).toString();
    }

    static void recoverMap(Minecraft client) {
        if (client.level == null || client.player == null || !state().visible() || state().phase() == DungeonState.Phase.BOSS) return;
        // A map in hotbar slot 8 always wins and becomes the cached id.
        MapId held = client.player.getInventory().getItem(8).get(DataComponents.MAP_ID);
        if (held != null) cachedMap = held;
        // With no cached id, FALLBACK_MAP is read first, and candidates are tried only if it has
        // no data.
        MapItemSavedData data = client.level.getMapData(cachedMap == null ? FALLBACK_MAP : cachedMap);
        if (data == null && cachedMap == null) {
            for (MapId candidate : mapCandidates) {
                if (rejectedMaps.contains(candidate)) continue;
                MapItemSavedData possible = client.level.getMapData(candidate);
                if (possible == null) continue;

                // Validate on a scratch map before binding it.
                DungeonMap probe = new DungeonMap();
                // The candidate is calibrated on a scratch map so its colors never reach the
                // shared map unless calibration succeeds.
                probe.update(possible.colors);
                if (probe.calibrated()) {
                    cachedMap = candidate;
                    data = possible;
                    break;
                }
                // Remember the rejection so this map is not tested again.
                rejectedMaps.add(candidate);
            }
        }
        if (data == null) return;
        // Until the entrance is known, armour stands named Mort are searched at most once per
        // second.
        if (!STATE.map().entranceKnown() && System.currentTimeMillis() >= nextMortScan) {
            nextMortScan = System.currentTimeMillis() + 1_000;
            for (Entity entity : client.level.entitiesForRendering()) {
                if (entity instanceof ArmorStand && entity.hasCustomName()
                        && DungeonTextParser.clean(entity.getName().getString()).equals("Mort")) {
                    STATE.map().entrance(DungeonMap.tile(entity.getX(), entity.getZ()));
                    break;
                }
            }
        }
        STATE.map().update(data.colors);
        List<DungeonMap.Player> markers = new ArrayList<>();
        int index = 0;
        List<MapDecoration> decorations = new ArrayList<>();
        // Non-frame decorations are the teammates; frame decorations are drawn as the local
        // player.
        for (MapDecoration d : data.getDecorations())
            if (d.type().value() != MapDecorationTypes.FRAME.value()) decorations.add(d);
        String local = client.player.getName().getString();
        for (MapDecoration decoration : data.getDecorations()) {
            if (decoration.type().value() == MapDecorationTypes.FRAME.value()) {
                // Rotation steps of 22.5 degrees; a rot of 4 gives 90 degrees.
                markers.add(STATE.map().mapPlayer(local, decoration.x(), decoration.y(),
                        decoration.rot() * 22.5F, false));
            }
        }
        // Living players other than the local one, in the order the state lists them.
        List<DungeonRosterEntry> roster = state().players().values().stream()
                .filter(p -> !p.dead() && !p.name().equalsIgnoreCase(local)).toList();
        // Names are assigned by position only if the local player is listed and the counts match.
        // Three living teammates and three markers give marker i the name of roster entry i. Two
        // markers give "Player 1" and "Player 2".
        boolean completeRoster = state().players().values().stream()
                .anyMatch(p -> p.name().equalsIgnoreCase(local)) && roster.size() == decorations.size();
        for (MapDecoration decoration : decorations) {
            if (decoration.type().value() == MapDecorationTypes.FRAME.value()) continue;
            // Unnamed markers take roster names by position when the roster matches the marker count.
            String name = decoration.name().map(Component::getString)
                    .orElse(completeRoster ? roster.get(index).name() : "Player " + (index + 1));
            index++;
            markers.add(STATE.map().mapPlayer(name, decoration.x(), decoration.y(),
                    decoration.rot() * 22.5F, state().party().member(name).isEmpty()));
        }
        // An immutable copy is kept, so tick can copy it and add live positions without changing
        // the markers.
        remotePlayers = List.copyOf(markers);
        STATE.map().players(remotePlayers);
        STATE.tick();
    }

    private static void updateBonuses(Minecraft client, long now) {
        if (now >= nextMayor) {
            // Runs on the first call, since nextMayor starts at 0, and then every five minutes. A
            // failure is logged at debug and posts null.
            nextMayor = now + 300_000;
            IO.submit(() -> {
                Boolean paul = null;
                try {
                    paul = DungeonBonusData.paul(HTTP.get(
                            URI.create("https://api.hypixel.net/v2/resources/skyblock/election")).body());
                } catch (Exception e) {
                    SkyLumeClient.LOGGER.debug("Dungeon mayor data unavailable", e);
                }
                Boolean result = paul;
                // The result is applied on the client thread, so state changes stay there.
                client.execute(() -> STATE.paul(result));
            });
        }
        // The spirit lookup runs once per run, and only after someone has died first.
        if (state().firstDeath().isBlank() || state().runId().equals(spiritRequested)) return;
        // Only look up the first player to die when they are on the tab list.
        PlayerInfo info = client.getConnection().getPlayerInfoIgnoreCase(state().firstDeath());
        if (info == null) return;
        UUID run = state().runId();
        String uuid = info.getProfile().id().toString();
        // The run is marked before the lookup, so a failed lookup is not retried in the same run.
        spiritRequested = run;
        IO.submit(() -> {
            Boolean spirit = null;
            try {
                SkyblockerProfileDataProvider provider = new SkyblockerProfileDataProvider();
                // spirit stays null when the profile provider is unavailable.
                if (provider.available()) spirit = DungeonBonusData.spirit(provider.fetch(uuid).payload(), uuid);
            } catch (Exception e) {
                SkyLumeClient.LOGGER.debug("Dungeon Spirit pet data unavailable", e);
            }
            Boolean result = spirit;
            client.execute(() -> STATE.spirit(run, result));
        });
    }

    public static void message(Component text) {
        if (DeveloperTestSandbox.isActive() || text == null) return;
        // A start message that arrives before the run is visible is deferred to the next tick, and
        // nextTick = 0 makes that tick a full one.
        if (START_MESSAGE.equals(DungeonTextParser.clean(text.getString())) && !state().visible()) {
            pendingStart = System.currentTimeMillis();
            nextTick = 0;
            return;
        }
        // Any other line goes to the state with the local user name, then completion is checked at
        // once.
        STATE.message(text.getString(), Minecraft.getInstance().getUser().getName());
        checkCompletion();
    }

    public static void actionBar(Component text) {
        Minecraft client = Minecraft.getInstance();
        if (!state().active() || client.player == null || DeveloperTestSandbox.isActive()) return;
        // Only action-bar text that parses as a room secret count is used.
        DungeonTextParser.RoomSecrets count = DungeonTextParser.roomSecrets(text.getString());
        if (count == null) return;
        // Position is refreshed first, so currentRoom reflects where the player is now.
        STATE.position(client.player.getX(), client.player.getY(), client.player.getZ());
        DungeonMap.Room room = state().currentRoom();
        if (room == null) return;
        // The route client gets the previously found count from the snapshot before the map stores
        // the new count.
        DungeonRouteClient.roomSecretCount(room.id(), room.foundSecrets(), count.found());
        STATE.map().secrets(room.id(), count.found(), count.total());
        STATE.tick();
        DungeonRouteClient.tick();
        DungeonHud.refresh();
    }

    private static void checkCompletion() {
        // Runs once per run id when the phase becomes COMPLETE.
        if (state().phase() != DungeonState.Phase.COMPLETE || state().runId().equals(completedRun)) return;
        DungeonState s = state();
        completedRun = s.runId();
        CarryTracker.onDungeonCompleted(s);
        SkyLumeClient.LOGGER.info("Dungeon {} finished: server={}, estimate={}, elapsed={}s, skill={}, exploration={}, time={}, bonus={}, deaths={}, unknown={}",
                s.floor(), s.finalScore(), s.score().projected(), s.elapsedSeconds(), s.score().skill(),
                s.score().exploration(), s.score().time(), s.score().bonus(), s.deaths(), s.score().unknown());
    }

    /** Records the packet's map id as a candidate and retries map recovery. */
    public static void mapPacket(ClientboundMapItemDataPacket packet) {
        // Removing and re-adding moves the id to the end, making it the newest candidate.
        mapCandidates.remove(packet.mapId());
        mapCandidates.add(packet.mapId());
        // A new packet may bring new map data, so the map is tested again.
        rejectedMaps.remove(packet.mapId());
        // Above four candidates, the oldest is evicted along with its rejection.
        while (mapCandidates.size() > 4) {
            MapId oldest = mapCandidates.getFirst();
            mapCandidates.remove(oldest);
            rejectedMaps.remove(oldest);
        }
        recoverMap(Minecraft.getInstance());
    }

    public static void locationChanged() {
        // Forces the next tick to be a full one.
        nextTick = 0;
        if (!SkyBlockLocationClient.inDungeon()) {
            pendingStart = 0;
            STATE.leave();
            remotePlayers = List.of();
            DungeonRouteClient.tick();
        }
    }

    public static void disconnect() {
        // Clears the tick timers and map candidates; the per-run tile caches are kept.
        STATE.disconnect();
        pendingStart = 0;
        missingSince = 0;
        nextTick = 0;
        mapCandidates.clear();
        rejectedMaps.clear();
        remotePlayers = List.of();
        DungeonRouteClient.tick();
    }

    public static void entityEvent(ClientboundEntityEventPacket packet) {
        Minecraft client = Minecraft.getInstance();
        // Only entity event id 3 is handled, and only while a run is active.
        if (packet.getEventId() != 3 || client.level == null || !state().active()) return;
        Entity entity = packet.getEntity(client.level);
        if (entity instanceof Bat) {
            DungeonRouteClient.entitySecret("bat", entity.getId(), entity.getX(), entity.getY(), entity.getZ());
            return;
        }
        // A baby zombie counts as the mimic only on floors with a mimic, and only if all four
        // armour slots checked below are empty.
        if (!state().floor().mimic() || !(entity instanceof Zombie zombie) || !zombie.isBaby()) return;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET))
            if (!zombie.getItemBySlot(slot).isEmpty()) return;
        STATE.mimicKilled();
    }

    public static void worldChanged() {
        // Beyond disconnect, also clears the tile scan caches and the bound map id.
        disconnect();
        Arrays.fill(identified, false);
        Arrays.fill(scannedAt, 0);
        Arrays.fill(definitions, null);
        Arrays.fill(cores, null);
        cachedMap = null;
    }
}
