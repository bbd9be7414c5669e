/*
 * Runs the /sl sb command jobs (menu, lowest BIN, bazaar, item-name completion, profile reports
 * and the off switch) through Launcher.play against a local HTTP server whose files serveApi
 * writes once per JVM. Chat output comes back as "[chat]" lines, and until() ticks until the
 * expected line shows, because lookups answer on later ticks. Each test starts on a fresh
 * connection with the base-URL property pointing at the shared server. Afterwards the property is
 * pointed back, the command settings return to defaults and the skyblocker property is cleared,
 * which undoes what the lowest-BIN test changes.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import host.Launcher;
import host.LocalApiServer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import no.beldetra.skylume.commands.MarketItemIndex;
import no.beldetra.skylume.commands.SkyBlockCommands;
import no.beldetra.skylume.prices.MarketPriceSnapshot;
import no.beldetra.skylume.profile.ProfileCoachCache;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The SkyBlock command jobs, played through the console host against the local API stand-in. */
class SkyBlockCommandJobsTest {
    /**
     * This dashless UUID is both the name-lookup answer and the member key in Alex's profile file.
     */
    private static final String ALEX = "0123456789abcdef0123456789abcdef";
    /**
     * Static, so one server serves this class and ProfileToolsJobsTest for the whole JVM.
     */
    private static LocalApiServer server;

    @BeforeEach
    void freshConnection() {
        serveApi();
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join");
    }

    @AfterEach
    void defaults() {
        // Restores the base URL, which the lowest-BIN test leaves pointing at a closed server.
        serveApi();
        SkyLumeSettings.get().skyblockCommandsEnabled = true;
        SkyLumeSettings.get().commandLbinAverageDays = 3;
        System.clearProperty("host.extraMods");
    }

    @Test
    void menuButtonsOpenChatPrefilledWithTheirCommand() {
        assertTrue(Launcher.play("/sl sb", "screen").contains("[screen] SkyBlockCommandScreen \"SkyBlock commands\""));
        // The order must match the menu's buttons, because the click index picks a button by
        // position.
        List<String> commands = List.of("lbin", "bzprice", "profile", "cata", "mp", "essence", "crimson", "croesus");
        for (int index = 0; index < commands.size(); index++) {
            // The trailing space leaves the box ready for the argument.
            String prefilled = "[screen] #0 EditBox \"/sl sb " + commands.get(index) + " \"";
            assertTrue(Launcher.play("/sl sb", "click " + index, "screen").stream().anyMatch(line -> line.startsWith(prefilled)), prefilled);
        }
    }

    @Test
    void lowestBinLookupShowsPricesListsChoicesAndReportsMissingItemsBusyAndDownServers() throws IOException {
        // Typed off the client thread, the top-level command runs there, so the first lookup can only
        // report back on a later tick and the second always finds it running (on the client thread,
        // where every /sl line runs, fresh feeds may answer at once).
        List<String> found = new ArrayList<>(CompletableFuture.supplyAsync(
                () -> Launcher.play("/lbin hyperion", "/lbin hyperion")).join());
        // join has already waited for the off-thread play to return; the ticks here collect the
        // late answer.
        found.addAll(until("3 day average"));
        assertTrue(found.containsAll(List.of("[chat] [SkyLume] A price lookup is already running.", "[chat] [SkyLume] Hyperion",
                "[chat] [SkyLume] Lowest BIN: 1,000,000,000 coins", "[chat] [SkyLume] 3 day average: 1,050,000,000.5 coins")), found.toString());
        // Typed on the client thread, the same lookup finishes within the ticks.
        assertTrue(until("3 day average", "/sl sb lbin hyperion").contains("[chat] [SkyLume] Hyperion"));
        assertTrue(until("No matching", "/sl sb lbin nothing").contains(
                "[chat] [SkyLume] No matching listed item. Try a full name or SkyBlock item ID."));
        // "dragon" matches more than one item name, so a list of choices shows, with DRAGON_CLAW
        // as the last and newest line.
        List<String> choices = until("DRAGON_CLAW", "/sl sb lbin dragon");
        assertTrue(choices.containsAll(List.of("[chat] [SkyLume] Choose an item:",
                "[chat] [SkyLume]   Aspect of the Dragons  ·  ASPECT_OF_THE_DRAGON")), choices.toString());
        // Clicking the newest chat line (the last choice) puts its exact id into the chat box.
        Minecraft.getInstance().setScreen(new ChatScreen("", false));
        // The height is GUI-scaled, so the click lands on the same chat line at any window size.
        int bottom = Minecraft.getInstance().getWindow().getGuiScaledHeight() - 44;
        assertTrue(Launcher.play("click 120," + bottom, "screen").stream()
                .anyMatch(line -> line.startsWith("[screen] #0 EditBox \"/sl sb lbin DRAGON_CLAW\"")));
        Minecraft.getInstance().setScreen(null);
        // With the Skyblocker stand-in loaded the top-level alias is left to that mod (the server here).
        System.setProperty("host.extraMods", "skyblocker");
        try {
            // Rebuilding the dispatcher re-runs command registration under the new mod list; the
            // finally block rebuilds it again so later tests get SkyLume's own /lbin.
            ClientCommands.rebuildActiveDispatcher(null);
            assertTrue(Launcher.play("/lbin hyperion").contains("[to server] /lbin hyperion"));
        } finally {
            System.clearProperty("host.extraMods");
            ClientCommands.rebuildActiveDispatcher(null);
        }
        // The one-day average feed was never loaded, so with the server down the lookup says why.
        SkyLumeSettings.get().commandLbinAverageDays = 1;
        LocalApiServer down = LocalApiServer.start(Files.createTempDirectory("skylume-down"), 0);
        // Closed at once, so nothing answers at its address and the request cannot connect.
        down.close();
        System.setProperty("skylume.apiBaseUrl", down.baseUrl());
        // getLast is the failure line that until() stopped on.
        String unavailable = until("unavailable", "/sl sb lbin nothing").getLast();
        assertTrue(unavailable.startsWith("[chat] [SkyLume] Price data is unavailable: ")
                && unavailable.contains("1-day average BIN feed: prices request could not reach 127.0.0.1"), unavailable);
    }

    @Test
    void bazaarLookupShowsEstimatesAndActivityWithUnknownCounts() {
        // The numbers come from ENCHANTED_DIAMOND in bazaar.json; the sell side has no weekly
        // moving count, so it prints "?".
        assertEquals(List.of("[chat] [SkyLume] Looking up enchanted diamond…", "[chat] [SkyLume] Enchanted Diamond",
                        "[chat] [SkyLume] Insta-buy estimate: 172.4 coins", "[chat] [SkyLume] Insta-sell estimate: 160.1 coins",
                        "[chat] [SkyLume] Buy: 1,234,567 units · 50 orders · 99,999 filled / 7d",
                        "[chat] [SkyLume] Sell: 4,000 units · 12 orders · ? filled / 7d"),
                until("Sell:", "/sl sb bzprice enchanted diamond"));
    }

    @Test
    void itemNamesCompleteOnceTheCompletionHasLoadedTheCatalogue() throws ReflectiveOperationException {
        // No catalogue loaded yet, as after the start.
        Field index = SkyBlockCommands.class.getDeclaredField("index");
        // Reflection puts the command index back to a loading snapshot and forgets what was
        // indexed, as at start-up, so the suggestion itself must trigger the catalogue load.
        index.setAccessible(true);
        index.set(null, new MarketItemIndex(MarketPriceSnapshot.loadingSnapshot()));
        Field indexed = SkyBlockCommands.class.getDeclaredField("indexed");
        indexed.setAccessible(true);
        indexed.set(null, null);
        List<String> names = List.of();
        // Asks for suggestions, ticks, and repeats up to 100 times until the loaded catalogue
        // answers.
        for (int tick = 0; tick < 100 && names.isEmpty(); tick++) {
            names = Launcher.play("suggest /sl sb lbin hyp");
            Launcher.play("tick");
        }
        assertEquals(List.of("[suggest] Hyperion"), names);
        // Once the catalogue is loaded, other prefixes complete without waiting.
        assertEquals(List.of("[suggest] Enchanted Diamond"), Launcher.play("suggest /sl sb bzprice enchanted d"));
    }

    @Test
    void profileReportsResolveTheNameFetchThroughSkyblockerAndReuseTheCache() throws IOException {
        System.setProperty("host.extraMods", "skyblocker");
        // Empty cache on disk and in memory, so the first report fetches from the API.
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("skylume/cache/profile-coach.json"));
        ProfileCoachCache.load();
        // The two commands come back to back, so the second meets the cooldown and only the
        // profile report runs.
        List<String> first = until("m old", "/sl sb profile Alex", "/sl sb cata Alex");
        // The figures come from profiles(ALEX); the co-op bank balance of 1,234,567.89 prints
        // rounded to one decimal as 1,234,567.9.
        assertEquals(List.of("[chat] [SkyLume] Loading Alex…", "[chat] [SkyLume] Please wait a moment before the next profile lookup.",
                "[chat] [SkyLume] Alex", "[chat] [SkyLume] Mango · Profile", "[chat] [SkyLume] SkyBlock XP: 12,345",
                "[chat] [SkyLume] Purse: 1,500,000.5", "[chat] [SkyLume] Co-op bank: 1,234,567.9",
                "[chat] [SkyLume] Skills: Farming 2", "[chat] [SkyLume] Slayer XP: Zombie 1500",
                "[chat] [SkyLume] SkyBlocker profile cache · 0m old"), first);
        // Three seconds later the next report is allowed and reads the cached profile.
        List<String> second = until("m old", "tick 60", "/sl sb mp Alex");
        // "tick 60" is 3 s at 20 ticks per second; the mp report then reads the profile the first
        // report cached.
        assertEquals(List.of("[chat] [SkyLume] Loading Alex…", "[chat] [SkyLume] Alex", "[chat] [SkyLume] Mango · Mp",
                "[chat] [SkyLume] Highest recorded magical power: 850", "[chat] [SkyLume] Selected power: silky",
                "[chat] [SkyLume] Tuning: unavailable", "[chat] [SkyLume] SkyLume cache · 0m old"), second);
    }

    @Test
    void disabledCommandsSaySo() {
        SkyLumeSettings.get().skyblockCommandsEnabled = false;
        List<String> lines = Launcher.play("/sl sb lbin hyperion", "/sl sb profile Alex", "tick");
        // Each command answers with the same notice, and no loading line follows.
        assertEquals(List.of("[chat] [SkyLume] SkyBlock commands are disabled in SkyLume settings.",
                "[chat] [SkyLume] SkyBlock commands are disabled in SkyLume settings."), lines);
    }

    /** Plays the lines, then ticks (at most 5 s) until a chat line contains the text; returns every line. */
    private static List<String> until(String text, String... lines) {
        List<String> seen = new ArrayList<>(Launcher.play(lines));
        // Stops on a chat line containing the text or after 100 ticks (5 s), keeping the lines
        // from every tick.
        for (int tick = 0; tick < 100 && seen.stream().noneMatch(line -> line.startsWith("[chat]") && line.contains(text)); tick++) {
            seen.addAll(Launcher.play("tick"));
        }
        return seen;
    }

    /**
     * Starts the local API stand-in once, serving the market feeds (with the accessories of the
     * planner job and twenty more to fill a second planner page), the name lookup and the profiles
     * of Alex and of the console player, and points SkyLume's web requests at it.
     */
    static void serveApi() {
        try {
            // Only the first call writes the files and starts the server; later calls just reset
            // the property.
            if (server == null) {
                Path api = Files.createTempDirectory("skylume-api");
                // The console player's UUID without dashes, so the player's own profile also
                // resolves.
                String player = Minecraft.getInstance().getUser().getProfileId().toString().replace("-", "");
                // lastUpdated is set to now, so the feeds count as fresh.
                long now = System.currentTimeMillis();
                write(api, "v2/skyblock/bazaar.json", """
                        {"success":true,"lastUpdated":%d,"products":{
                         "ENCHANTED_DIAMOND":{"quick_status":{"buyPrice":172.4,"sellPrice":160.1,"buyVolume":1234567,
                          "buyOrders":50,"buyMovingWeek":99999,"sellVolume":4000,"sellOrders":12}},
                         "RECOMBOBULATOR_3000":{"quick_status":{"buyPrice":8000000,"sellPrice":7900000}}}}""".formatted(now));
                // Each of the twenty charm entries starts with its own comma and is appended after
                // the Feather Talisman.
                write(api, "v2/resources/skyblock/items.json", """
                        {"success":true,"lastUpdated":%d,"items":[
                         {"id":"HYPERION","name":"Hyperion","tier":"LEGENDARY","category":"SWORD"},
                         {"id":"ASPECT_OF_THE_DRAGON","name":"Aspect of the Dragons","tier":"LEGENDARY","category":"SWORD"},
                         {"id":"DRAGON_CLAW","name":"Dragon Claw","tier":"RARE"},
                         {"id":"ENCHANTED_DIAMOND","name":"Enchanted Diamond","tier":"UNCOMMON"},
                         {"id":"WOLF_TALISMAN","name":"Wolf Talisman","tier":"COMMON","category":"ACCESSORY"},
                         {"id":"WOLF_RING","name":"Wolf Ring","tier":"UNCOMMON","category":"ACCESSORY"},
                         {"id":"SPEED_TALISMAN","name":"Speed Talisman","tier":"COMMON","category":"ACCESSORY"},
                         {"id":"FEATHER_TALISMAN","name":"Feather Talisman","tier":"COMMON","category":"ACCESSORY"}%s]}"""
                        .formatted(now, IntStream.rangeClosed(1, 20).mapToObj(n -> ",{\"id\":\"CHARM_%d_TALISMAN\",\"name\":\"Charm %d Talisman\","
                                .formatted(n, n) + "\"tier\":\"COMMON\",\"category\":\"ACCESSORY\"}").collect(Collectors.joining())));
                write(api, "lowestbin.json", """
                        {"HYPERION":1000000000,"ASPECT_OF_THE_DRAGON":1500000,"DRAGON_CLAW":250000,
                         "WOLF_TALISMAN":5000,"WOLF_RING":20000,"SPEED_TALISMAN":3000,"FEATHER_TALISMAN":1000}""");
                write(api, "auction_averages_lbin/3day.json", "{\"HYPERION\":1050000000.5}");
                write(api, "minecraft/profile/lookup/name/Alex.json", "{\"id\":\"" + ALEX + "\",\"name\":\"Alex\"}");
                write(api, "v2/skyblock/profiles/uuid=" + ALEX + ".json", profiles(ALEX));
                write(api, "v2/skyblock/profiles/uuid=" + player + ".json", profiles(player));
                server = LocalApiServer.start(api, 0);
            }
            // Set on every call, which undoes any redirect a test left behind.
            System.setProperty("skylume.apiBaseUrl", server.baseUrl());
        } catch (IOException exception) {
            // Wrapped so the @BeforeEach callers need no throws clause.
            throw new UncheckedIOException(exception);
        }
    }

    private static String profiles(String uuid) {
        // One selected profile named Mango, with bank, purse, XP, farming skill, zombie slayer and
        // accessory data under the given member.
        return """
                {"success":true,"profiles":[{"profile_id":"p-mango","cute_name":"Mango","selected":true,
                 "banking":{"balance":1234567.89},"members":{"%s":{
                  "leveling":{"experience":12345},
                  "currencies":{"coin_purse":1500000.5},
                  "player_data":{"experience":{"SKILL_FARMING":300}},
                  "slayer":{"slayer_bosses":{"zombie":{"xp":1500}}},
                  "accessory_bag_storage":{"highest_magical_power":850,"selected_power":"silky"}}}}]}""".formatted(uuid);
    }

    private static void write(Path api, String path, String json) throws IOException {
        // Resolves against the temp folder and creates its parent folders.
        Path file = api.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
