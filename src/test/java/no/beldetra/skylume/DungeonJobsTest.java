/*
 * Drives the dungeon features end to end: it plays scripted host commands (location, sidebar, tab,
 * position, ticks) through Launcher.play and hands chat lines, action-bar text, map packets and
 * entity events straight to DungeonClientService, then checks the service state and the HUD, title
 * and sound lines that come back. A local API is started once for the class and serves a mayor
 * with a perk and a profile whose selected member owns a legendary Spirit pet. The market base-URL
 * property points at that API until the class ends. Before each test the player is put back in the
 * hub in a two-player party with Alex, and enter() moves them into the F7 catacombs with chosen
 * clear, room and secret counts.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import host.Launcher;
import host.LocalApiServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;

import no.beldetra.skylume.dungeon.DungeonMap;
import no.beldetra.skylume.dungeon.DungeonState;
import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.prices.MarketHttpClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dungeon jobs, played through the console host. Chat phases, the action bar, map packets and
 * entity events reach the dungeon code only through ClientPacketObservationMixin (not woven; its
 * targets are ClientPacketListener's handle methods, all present in the stand-in), so those are
 * handed to the service method the mixin calls. The room comes from the test room table.
 */
class DungeonJobsTest {
    /**
     * The UUID is built from the name, so it is the same on every run; its dashless form is the
     * member key in profiles.json, which ties the Spirit pet to the Alex who joins the party and
     * the tab list.
     */
    private static final UUID ALEX = UUID.nameUUIDFromBytes("Alex".getBytes());
    @TempDir
    static Path api;
    private static LocalApiServer server;
    /**
     * Restored in stopApi; it holds the empty string when the property was not set before.
     */
    private static String previousBaseUrl;

    @BeforeAll
    static void electionWithPaul() throws IOException, ReflectiveOperationException {
        // Paths are relative to the served directory, so this file answers the election resource
        // by its path.
        write("v2/resources/skyblock/election.json", "{\"success\":true,\"mayor\":{\"name\":\"Paul\",\"perks\":[{\"name\":\"EZPZ\"}]}}");
        write("v2/skyblock/profiles.json", "{\"success\":true,\"profiles\":[{\"selected\":true,\"members\":{\""
                + ALEX.toString().replace("-", "") + "\":{\"pets_data\":{\"pets\":[{\"type\":\"SPIRIT\",\"tier\":\"LEGENDARY\"}]}}}}]}");
        server = LocalApiServer.start(api, 0);
        previousBaseUrl = System.getProperty(MarketHttpClient.BASE_URL_PROPERTY, "");
        // Set before the reflection below, so the lookup forced on the next dungeon tick goes to
        // this server.
        System.setProperty(MarketHttpClient.BASE_URL_PROPERTY, server.baseUrl());
        // The mayor is looked up on the first dungeon tick in the JVM, then every 5 minutes; after
        // another class's dungeon tick (without this API) Paul would stay unknown, so ask again.
        Field nextMayor = DungeonClientService.class.getDeclaredField("nextMayor");
        nextMayor.setAccessible(true);
        // The field is static, hence the null target; zero makes the next dungeon tick due for a
        // mayor lookup.
        nextMayor.setLong(null, 0L);
    }

    @AfterAll
    static void stopApi() {
        // Put back before the server closes, so later test classes do not keep the address of a
        // stopped server.
        System.setProperty(MarketHttpClient.BASE_URL_PROPERTY, previousBaseUrl);
        server.close();
    }

    @BeforeEach
    void outsideInAPartyWithAlex() {
        // Closes any screen an earlier test left open, so clicks and HUD lines belong to this
        // test.
        Minecraft.getInstance().setScreen(null);
        SkyLumeSettings settings = SkyLumeSettings.get();
        // The chained assignment turns on the widget HUD, the score titles with their sound, and
        // secret routes; sharing stays off so milestones show as titles rather than party chat.
        settings.showWidgetHud = settings.dungeonScoreAlerts = settings.dungeonScoreAlertSound = settings.dungeonRoutesEnabled = true;
        settings.dungeonShareScore = false;
        // Leaving and joining gives a fresh connection; the two received lines create a party and
        // add Alex, whose class the tab list fills in later.
        Launcher.play("leave", "join", "location mini1A SKYBLOCK hub", "recv You have created a party!", "recv Alex has joined the party.");
    }

    @Test
    void sidebarAndTabGiveTheStateAndChatMovesThePhase() {
        // The sidebar has the floor but no Cleared line, and the tab has zero rooms, so the run
        // has not started.
        Launcher.play("location mini42B SKYBLOCK dungeon", "sidebar SKYBLOCK|07/14/26 mini42B| ⏣ The Catacombs (F7)", tab(0, "0"),
                "pos -150 70 -150", "tick 6");
        // Even with the dungeon location and sidebar set, the phase stays WAITING until Mort
        // speaks.
        assertEquals(DungeonState.Phase.WAITING, DungeonClientService.state().phase());
        // This is the line the mixin would pass on when Mort speaks; it starts the clear phase.
        DungeonClientService.message(Component.literal("[NPC] Mort: You should find it useful if you get lost."));
        // sidebar(45) and tab(10, "40.0") supply the values read back below: Clear 45%, Secrets 20
        // (40%) and the fixed 1:00 elapsed.
        List<String> hud = Launcher.play(sidebar(45), tab(10, "40.0"), "tick 6", "hud");
        for (String line : List.of("F7 · Clear · 1:00", "Clear 45% · Secrets 20 (40%)", "Deaths 0 · Puzzles 1/1")) {
            assertTrue(hud.contains("[hud] " + line), line + " in " + hud);
        }
        // The player map is keyed "alex" in lower case, and the class comes from "(Tank XV)" in
        // the tab line.
        assertEquals(DungeonClass.TANK, DungeonClientService.state().players().get("alex").dungeonClass());
        // The Watcher's last line moves the phase to Blood and Maxor's greeting then moves it to
        // Boss; each check ticks first so the HUD is redrawn.
        DungeonClientService.message(Component.literal("[BOSS] The Watcher: You have proven yourself. You may pass."));
        assertTrue(Launcher.play("tick 6", "hud").stream().anyMatch(line -> line.startsWith("[hud] F7 · Blood · ")));
        DungeonClientService.message(Component.literal("[BOSS] Maxor: WELL WELL WELL LOOK WHO'S HERE!"));
        assertTrue(Launcher.play("tick 6", "hud").stream().anyMatch(line -> line.startsWith("[hud] F7 · Boss · ")));
    }

    @Test
    void scoreCountsPaulAndTheSpiritPetOfTheFirstToDie() {
        // The skyblocker mod is listed for the host and cleared in finally, so later tests run
        // without it.
        System.setProperty("host.extraMods", "skyblocker");
        try {
            enter(45, 10, "40.0");
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            // Copies the listed players and adds Alex with his UUID, so the death can be matched
            // to the profile that holds the Spirit pet.
            List<PlayerInfo> entries = new ArrayList<>(connection.getListedOnlinePlayers());
            entries.add(new PlayerInfo(new GameProfile(ALEX, "Alex"), null));
            connection.setTabList(entries);
            // Waits because the mayor and pet lookups answer on later ticks.
            List<String> before = hudUntil("[hud] Skill 63 · Explore 48 · Bonus 13");
            assertTrue(before.contains("[hud] Projected 224 (B)"), before.toString());
            // Alex is the first player to die in this run.
            DungeonClientService.message(Component.literal("☠ Alex was killed by Withermancer and became a ghost."));
            // Two points for a death, one of them back for the Spirit pet.
            List<String> after = hudUntil("[hud] Skill 62 · Explore 48 · Bonus 13");
            // After 1:00 the Time part is still 100/100; the next lost point is 12 or 13 minutes
            // away, since the ticks may have moved the clock.
            assertTrue(after.contains("[hud] Projected 223 (B)") && after.stream().anyMatch(line -> line.matches("\\[hud] Time 100/100 · -1 in 1[23]:\\d\\d")),
                    after.toString());
        } finally {
            System.clearProperty("host.extraMods");
        }
    }

    @Test
    void crossing270And300ShowsEachTitleOnceWithTheSound() {
        // Starts at 45% clear and 40% secrets, below 270.
        enter(45, 10, "40.0");
        // 80% clear and 90% secrets lift the projection past 270, which gives exactly one title
        // and one pling.
        List<String> s = Launcher.play(sidebar(80), tab(20, "90.0"), "tick 6");
        assertEquals(List.of("[title] 270 score! (S) — Projected · may decrease", "[sound] minecraft:block.note_block.pling"), alerts(s));
        // 96% and 100% pass 300; the second "tick 6" adds no alert lines, so each milestone fires
        // once.
        List<String> plus = Launcher.play(sidebar(96), tab(24, "100.0"), "tick 6", "tick 6");
        assertEquals(List.of("[title] 300 score! (S+) — Projected · may decrease", "[sound] minecraft:block.note_block.pling"), alerts(plus));
    }

    @Test
    void sharingSendsTheRenderedMilestoneToPartyChatWithoutTheTitle() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // Saved so the finally block can restore the template for later tests.
        String template = settings.dungeonScoreMessage300;
        settings.dungeonShareScore = true;
        settings.dungeonScoreAlerts = false;
        // The placeholders are filled from the floor, the milestone, the projected score and the
        // elapsed time.
        settings.dungeonScoreMessage300 = "{floor} reached {threshold} ({score}) in {time}";
        try {
            enter(45, 10, "40.0");
            List<String> sent = Launcher.play(sidebar(96), tab(24, "100.0"), "tick 6");
            // The regex allows any 3xx score and any 1:0x time, because ticks move the clock.
            assertTrue(sent.stream().anyMatch(line -> line.matches("\\[to server] /pc F7 reached 300 \\(3\\d\\d\\) in 1:0\\d")), sent.toString());
            // Titles are off, so the party-chat line is the only notice.
            assertTrue(alerts(sent).isEmpty(), sent.toString());
        } finally {
            settings.dungeonScoreMessage300 = template;
        }
    }

    @Test
    void mapPacketGivesRoomsDoorsChecksAndNamedPlayers() {
        enter(45, 10, "40.0");
        // Before any map packet arrives, the HUD shows the waiting line.
        assertTrue(Launcher.play("hud").contains("[hud] Waiting for map"));
        // One byte per pixel, row-major, 128 by 128, which is the layout of map item data.
        byte[] colors = new byte[128 * 128];
        // 16-pixel rooms on a 20-pixel pitch from pixel 4: the entrance on tile 7, a cleared room
        // (white check in its centre) on tile 8 and a door between them.
        square(colors, 24, 24, 30);
        // The squares cover x 24–39 and 44–59 on rows 24–39; (24 − 4) / 20 = 1 and (44 − 4) / 20 =
        // 2 give the grid columns of the two rooms.
        square(colors, 44, 24, 63);
        // Row 32, column 52 is the centre of the second square, where the check mark is read.
        colors[32 * 128 + 52] = 34;
        // Column 42 lies in the 4-pixel gap between the squares on their middle row, where the
        // door is read.
        colors[32 * 128 + 42] = 63;
        // Decoration coordinates are half-pixels from the map centre: (−80 + 128) / 2 = 24 and
        // (−40 + 128) / 2 = 44, so the frame sits on the first room's corner and the player marker
        // on the second room's corner.
        ClientboundMapItemDataPacket packet = new ClientboundMapItemDataPacket(new MapId(7), List.of(
                new MapDecoration(MapDecorationTypes.FRAME, (byte) -80, (byte) -80, (byte) 0, Optional.empty()),
                new MapDecoration(MapDecorationTypes.PLAYER, (byte) -40, (byte) -80, (byte) 4, Optional.empty())), colors);
        Minecraft.getInstance().getConnection().handleMapItemData(packet);
        DungeonClientService.mapPacket(packet);
        DungeonMap.Snapshot map = DungeonClientService.state().map();
        assertEquals(List.of("ENTRANCE", "NORMAL"), map.rooms().stream().map(DungeonMap.Room::type).toList());
        assertEquals(DungeonMap.Mark.CLEARED, map.at(8).mark());
        assertEquals(List.of(new DungeonMap.Door(7, true, 63)), map.doors());
        // The markers are named as the tab list gives them, "Player" first and then "Alex".
        assertEquals(List.of("Player", "Alex"), map.players().stream().map(DungeonMap.Player::name).toList());
        assertTrue(Launcher.play("tick 6", "hud").stream().noneMatch(line -> line.contains("Waiting for map")));
    }

    @Test
    void theRoomUnderThePlayerIsNamedAndTheActionBarCountsItsSecrets() {
        // The blocks must be in place before enter(), whose tick has to find them to identify the
        // room.
        buildTestVault();
        enter(45, 10, "40.0");
        DungeonMap.Room room = DungeonClientService.state().currentRoom();
        assertEquals("Test Vault", room.name());
        // The terracotta corner block fixes the room's rotation.
        assertEquals(DungeonMap.Rotation.SOUTH, room.rotation());
        // The section-sign codes colour each part; only the "3/7 Secrets" part feeds the room's
        // found and maximum counts.
        DungeonClientService.actionBar(Component.literal("§c1200/1200❤     §73/7 Secrets     §b500/500✎"));
        assertEquals(3, DungeonClientService.state().currentRoom().foundSecrets());
        assertEquals(7, DungeonClientService.state().currentRoom().maxSecrets());
    }

    @Test
    void infoPanelShowsRoomScoreTimeAndRouteStatus() {
        // Routes are off, so the last info line reports them as paused.
        SkyLumeSettings.get().dungeonRoutesEnabled = false;
        buildTestVault();
        // The extra sidebar replaces enter()'s 1:00 with 15:00 before the next tick and the HUD
        // read.
        List<String> hud = enter(45, 10, "40.0", "sidebar SKYBLOCK|07/14/26 mini42B| ⏣ The Catacombs (F7)|Time Elapsed: 15m 00s|Cleared: 45% (7)",
                "tick 6", "hud");
        // The info panel starts at the room-name line; the three lines after it are score, time
        // and route status.
        List<String> info = hud.subList(hud.indexOf("[hud] Test Vault"), hud.size());
        // 15:00 is 60 s over F7's limit: 4 points lost, the next one at 15:08.
        assertTrue(info.get(2).matches("\\[hud] Time -4 · -1 in 0:0[78]"), info.toString());
        // A ~ may mark the projected score; 45% clear plus the time penalty keeps it in the 200s
        // at grade B.
        assertTrue(info.get(1).matches("\\[hud] Projected ~?2\\d\\d \\(B\\)") && info.get(3).equals("[hud] Secret routes are paused"), info.toString());
    }

    @Test
    void anImportedRouteIsProjectedAndSecretsStepsAndRetryMoveIt(@TempDir Path folder) throws IOException {
        // The route file is keyed by room name; each step holds its path points and the secret
        // that ends it, in room-relative coordinates.
        Path file = folder.resolve("routes.json");
        Files.writeString(file, """
                {"Test Vault": [
                  {"locations": [[5,70,5],[12,70,12]], "secret": {"type": "interact", "location": [12,70,14]}},
                  {"locations": [[12,70,12],[20,70,20]], "secret": {"type": "item", "location": [20,70,20]}},
                  {"locations": [[20,70,20],[25,72,10]], "secret": {"type": "bat", "location": [25,72,10]}},
                  {"locations": [[25,72,10],[15,70,29]], "secret": {"type": "exitroute", "location": [15,70,30]}}
                ]}""");
        buildTestVault();
        enter(45, 10, "40.0");
        // The import runs in the background, so until() ticks until the status reports the added
        // routes.
        DungeonRouteClient.importFile(file.toString(), "Quill");
        until(() -> DungeonRouteClient.status().startsWith("Added"));
        assertEquals("Test Vault · step 1/4 · Quill", DungeonRouteClient.currentStatus());
        // The level dump shows the first secret's waypoint tag placed in the world.
        List<String> level = Launcher.play("level");
        assertTrue(level.stream().anyMatch(line -> line.startsWith("[level] tag \"Secret 1\"")), level.toString());
        // The chest opens (block event), an item is picked up, then a bat dies.
        DungeonRouteClient.secretEvent("interact", -156, 70, -154);
        // Room-relative (20, 70, 20) plus the north-west corner (−168, −168) gives world (−148,
        // 70, −148); the chest at (12, 70, 14) and the bat at (25, 72, 10) map the same way.
        DungeonRouteClient.entitySecret("item", 9001, -148, 70, -148);
        assertEquals("Test Vault · step 3/4 · Quill", DungeonRouteClient.currentStatus());
        // Spawns a bat at the third secret's world position; the host prints its entity id after
        // the prefix.
        String bat = Launcher.play("entity bat -143 72 -158").getFirst().replace("[entity] ", "");
        Launcher.play("kill " + bat);
        // Kills the bat on the client, then passes the event the mixin would forward, which
        // completes step 3.
        DungeonClientService.entityEvent(new ClientboundEntityEventPacket(Integer.parseInt(bat), (byte) 3));
        assertEquals("Test Vault · step 4/4 · Quill", DungeonRouteClient.currentStatus());
        // Stepping back from 4/4 gives 3/4.
        DungeonRouteClient.step(-1);
        assertEquals("Test Vault · step 3/4 · Quill", DungeonRouteClient.currentStatus());
        DungeonRouteClient.step(-1);
        // Two steps back leave step 2, and one step forward reaches step 3 while recording step 2
        // as deferred.
        DungeonRouteClient.step(1);
        assertEquals("Test Vault · step 3/4 · 1 deferred · Quill", DungeonRouteClient.currentStatus());
        // Retrying returns to the deferred step and drops the deferred count.
        DungeonRouteClient.retrySkipped();
        assertEquals("Test Vault · step 2/4 · Quill", DungeonRouteClient.currentStatus());
    }

    @Test
    void teamScoreFinishesTheRunAndTheArmedCarry() {
        // The carry service must be switched on and armed for Alex before the run ends.
        SkyLumeSettings.get().carryServiceEnabled = true;
        CarryTracker.arm(CarryTracker.Service.DUNGEON_F7, "Alex");
        enter(45, 10, "40.0");
        // The Team Score line ends the run, records the carry and fixes the final score.
        DungeonClientService.message(Component.literal("Team Score: 302 (S+)"));
        assertEquals(DungeonState.Phase.COMPLETE, DungeonClientService.state().phase());
        CarryTracker.CarryEntry entry = CarryTracker.recent().getFirst();
        // The entry names the armed player, the F7 service id and the dungeon source.
        assertEquals(List.of("Alex", "dungeon_f7", "dungeon"), List.of(entry.player, entry.serviceId, entry.source));
        assertTrue(Launcher.play("hud").contains("[hud] Final 302 (S+)"));
    }

    /** In the F7 catacombs at tile 7 (x, z = -150) with the given sidebar clear and tab counts. */
    private static List<String> enter(int cleared, int rooms, String secrets, String... more) {
        // The fixed commands come first and "more" comes after, so extra sidebar or HUD commands
        // override the entry state and are read after the entry tick; every output line is
        // returned.
        return Launcher.play(Stream.concat(Stream.of("location mini42B SKYBLOCK dungeon", sidebar(cleared), tab(rooms, secrets),
                "pos -150 70 -150", "tick 6"), Stream.of(more)).toArray(String[]::new));
    }

    private static String sidebar(int cleared) {
        // The elapsed time is always one minute, so only the cleared percentage changes between
        // calls.
        return "sidebar SKYBLOCK|07/14/26 mini42B| ⏣ The Catacombs (F7)|Time Elapsed: 01m 00s|Cleared: " + cleared + "% (7)";
    }

    private static String tab(int rooms, String secrets) {
        // The secrets count is always 20 and only the percentage varies; the last two entries make
        // Player a Mage and Alex a Tank for the class checks.
        return "tab Secrets Found: 20|Secrets Found: " + secrets + "%|Completed Rooms: " + rooms + "|Crypts: 3|Team Deaths: 0"
                + "|Puzzles: (1)|Creeper Beams: [✔]|[30] Player (Mage XX)|[15] Alex (Tank XV)";
    }

    /** The test table's room on tile 7: its centre column and the blue terracotta marker in the north-west corner. */
    private static void buildTestVault() {
        // Writes straight into the client level.
        var level = Minecraft.getInstance().level;
        var bricks = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("stone_bricks")).defaultBlockState();
        level.setBlock(new BlockPos(-153, 68, -153), bricks);
        level.setBlock(new BlockPos(-153, 99, -153), bricks);
        level.setBlock(new BlockPos(-168, 99, -168), BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("blue_terracotta")).defaultBlockState());
    }

    private static void square(byte[] colors, int x, int y, int color) {
        // There is no bounds check: x and y must stay at or below 112 so the 16-pixel square fits
        // on the 128-pixel map.
        for (int row = y; row < y + 16; row++) for (int column = x; column < x + 16; column++) colors[row * 128 + column] = (byte) color;
    }

    private static List<String> alerts(List<String> lines) {
        // Keeps only the title and sound lines, in order, so tests can compare the alerts alone.
        return lines.stream().filter(line -> line.startsWith("[title]") || line.startsWith("[sound]")).toList();
    }

    /** Ticks (at most 2 s) until the HUD shows the line; background lookups answer through the client's task queue. */
    private static List<String> hudUntil(String line) {
        until(() -> Launcher.play("hud").contains(line));
        return Launcher.play("hud");
    }

    private static void until(BooleanSupplier done) {
        // Plays one plain tick per failed check, at most 40; the final assert fails the test if
        // the condition still does not hold.
        for (int tick = 0; tick < 40 && !done.getAsBoolean(); tick++) Launcher.play("tick");
        assertTrue(done.getAsBoolean());
    }

    private static void write(String path, String json) throws IOException {
        // Creates the parent folders for nested API paths such as v2/resources/skyblock.
        Files.createDirectories(api.resolve(path).getParent());
        Files.writeString(api.resolve(path), json);
    }
}
