/*
 * Exercises the accessory planner, enchanted-book tooltip colours, profile fetching and caching,
 * profile context tracking, the booster cookie timer and pest repellent, all through scripted host
 * commands. Each test starts on a fresh connection with the API that
 * SkyBlockCommandJobsTest.serveApi starts once, so its items, prices and profiles answer here too.
 * Before each test the planner's panel, query, tab and sort go back to fixed values. Afterwards
 * the settings that tests switch on, and the skyblocker mod property, are reset.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import host.Launcher;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import no.beldetra.skylume.profile.ProfileCoachCache;
import no.beldetra.skylume.profile.ProfileCoachClientService;
import no.beldetra.skylume.profile.SkyBlockProfileContext;
import no.beldetra.skylume.profile.SkyBlockProfileContextClient;
import no.beldetra.skylume.profile.SkyBlockProfileState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The accessory planner, profile and SkyBlock timer jobs, played through the console host. */
class ProfileToolsJobsTest {
    @BeforeEach
    void freshConnection() {
        // Starts the shared API on first use and points the base-URL property at it again, since
        // another test may have redirected it.
        SkyBlockCommandJobsTest.serveApi();
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join");
        SkyLumeSettings settings = SkyLumeSettings.get();
        settings.accessoryPlannerPanelOpen = false;
        // An empty query, the RECOMMENDED tab and COINS_PER_MP sort make the planner open the same
        // way in every test.
        settings.accessoryPlannerQuery = "";
        settings.accessoryPlannerTab = "RECOMMENDED";
        settings.accessoryPlannerSort = "COINS_PER_MP";
    }

    @AfterEach
    void defaults() {
        System.clearProperty("host.extraMods");
        SkyLumeSettings.get().pestRepellentEnabled = false;
        SkyLumeSettings.get().showCookieWidget = false;
        SkyLumeSettings.get().cookieExpiresAt = 0L;
    }

    @Test
    void accessoryBagPanelSummarisesFiltersSortsPagesAndActsOnAnUpgrade() throws IOException {
        // A profile of its own, so bag pages and pins saved by earlier runs do not count.
        Launcher.play("location mini1A SKYBLOCK hub hub", "recv You are playing on profile: Bag" + System.nanoTime() % 100_000,
                "container Accessory Bag (1/2) 6 10=player_head@WOLF_TALISMAN:Wolf Talisman 11=player_head@SPEED_TALISMAN:Speed Talisman",
                "click 224,98");
        // Page 1 of the bag holds only the Wolf and Speed talismans, and the panel is redrawn
        // until its power line appears.
        List<String> partial = panelShows("Magical Power: 6");
        // Only one of the two bag pages has been seen, so the panel asks for every page.
        assertTrue(shows(partial, "Missing: 21") && shows(partial, "Open every Accessory Bag") && shows(partial, "Page 1 / 2"), partial.toString());
        Launcher.play("container Accessory Bag (2/2) 6 10=player_head@FEATHER_TALISMAN:Feather Talisman");
        // Seeing page 2 adds the Feather Talisman and raises Magical Power from 6 to 9.
        assertTrue(shows(panelShows("Next five upgrades: 24M"), "Magical Power: 9"));
        // The planner's own list has a second page, filled by the twenty Charm talismans from the
        // API.
        assertTrue(shows(Launcher.play("click 202,280", "screen"), "Page 2 / 2"));
        // These clicks set the tab to All and the sort to Total price, and typing "wolf" narrows
        // the list to one page.
        List<String> filtered = Launcher.play("click 110,120", "click 119,142", "click 139,163", "type wolf", "screen");
        assertTrue(shows(filtered, "text 101,116 All") && shows(filtered, "Sort: Total price") && shows(filtered, "Page 1 / 1"), filtered.toString());
        List<String> detail = Launcher.play("click 75,187", "screen");
        // 15k is the Wolf Ring's 20,000 lowest BIN less the 5,000 from selling the Wolf Talisman
        // it replaces.
        assertTrue(shows(detail, "Wolf Ring") && shows(detail, "Cost: 15k coins") && shows(detail, "Sell your Wolf"), detail.toString());
        // The three buttons send the auction and bazaar commands by name and the recipe command by
        // id for the selected upgrade.
        assertEquals(List.of("[to server] /ah Wolf Ring", "[to server] /bz Wolf Ring", "[to server] /viewrecipe WOLF_RING"),
                Launcher.play("click 99,239", "click 158,239", "click 99,263").stream().filter(line -> line.startsWith("[to server]")).toList());
        assertTrue(shows(Launcher.play("click 138,287", "screen"), "Unpin upgrade"));
        // The pin persists: the planner file in the config folder now names WOLF_RING.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("skylume/accessory-planner.json")).contains("WOLF_RING"));
    }

    @Test
    void enchantedBookTooltipColoursMaxLevelPerfectAndOneBelowNear() {
        // Slot 10 carries three enchantment lines under the item name, each given with the same
        // colour code.
        Launcher.play("location mini1A SKYBLOCK hub hub",
                "container Bazaar 6 10=enchanted_book@ENCHANTED_BOOK:Enchanted Book|§9Sharpness VII|§9Critical VI|§9Ender Slayer V");
        Minecraft client = Minecraft.getInstance();
        List<Component> lines = Screen.getTooltipFromItem(client, ((AbstractContainerScreen<?>) client.screen).getMenu().getSlot(10).getItem());
        assertEquals(List.of(0xFFAA00, 0xFFFF55, 0x5555FF), lines.subList(1, 4).stream().map(line -> line.visit((style, text) ->
                text.isBlank() ? Optional.<Integer>empty() : Optional.ofNullable(style.getColor()), Style.EMPTY).orElse(null)).toList());
    }

    @Test
    void profileDataIsFetchedThroughSkyblockerCachedAndReusedWhileFresh() throws IOException {
        System.setProperty("host.extraMods", "skyblocker");
        // Deleting the file and reloading leaves the cache empty, so the first fetch has to go to
        // the API.
        Path cache = FabricLoader.getInstance().getConfigDir().resolve("skylume/cache/profile-coach.json");
        Files.deleteIfExists(cache);
        ProfileCoachCache.load();
        Launcher.play("recv You are playing on profile: Mango");
        // Ticks up to 100 times (5 s) while the fetch is still loading.
        for (int tick = 0; tick < 100 && ProfileCoachClientService.state().status() == ProfileCoachClientService.Status.LOADING; tick++) {
            Launcher.play("tick");
        }
        ProfileCoachClientService.State state = ProfileCoachClientService.state();
        assertEquals(ProfileCoachClientService.Status.READY, state.status(), state.message());
        assertEquals("Mango", state.snapshot().profileName());
        assertEquals("SkyBlocker profile cache", state.dataSource());
        // The cache file stores the profile name in lower case.
        assertTrue(Files.readString(cache).contains("\"profileName\": \"mango\""));
        // A fetched profile raises the context's confidence to API_CONFIRMED.
        assertEquals(SkyBlockProfileContext.Confidence.API_CONFIRMED, SkyBlockProfileContextClient.current().confidence());
        // Inside 15 minutes an ordinary refresh shows the cached profile and fetches nothing.
        ProfileCoachClientService.refresh(false);
        // Ticks after the refresh; the status stays CACHE_ONLY.
        Launcher.play("tick 5");
        assertEquals(ProfileCoachClientService.Status.CACHE_ONLY, ProfileCoachClientService.state().status());
    }

    @Test
    void chatAndTabSetTheProfileAndAWorldChangeCarriesIt() {
        Launcher.play("location mini1A SKYBLOCK hub hub", "sidebar SKYBLOCK | Village",
                "recv You are playing on profile: Mango");
        assertContext(SkyBlockProfileState.CONFIRMED, "Mango");
        // A profile line in the tab list overrides the chat one and stays confirmed.
        Launcher.play("tab Profile: Banana", "tick");
        assertContext(SkyBlockProfileState.CONFIRMED, "Banana");
        // A world change keeps the last name but marks it as changing.
        Launcher.play("world", "tick");
        assertContext(SkyBlockProfileState.CHANGING_PROFILE, "Banana");
        // Once the new world's sidebar is up, the tab list confirms the profile again after 1.5 s.
        Launcher.play("sidebar SKYBLOCK | Village", "tick 31");
        assertContext(SkyBlockProfileState.CONFIRMED, "Banana");
    }

    @Test
    void boosterCookieMenuSetsTheExpiryTheHudShowsAndAnInactiveCookieClearsIt() throws IOException {
        SkyLumeSettings.get().showCookieWidget = true;
        // The lore line of slot 13 gives the remaining time that the HUD shows.
        List<String> hud = Launcher.play("container SkyBlock Menu 6 13=cookie:Booster Cookie|Duration: 3d 4h 5m", "tick", "hud");
        assertTrue(hud.contains("[hud] Cookie: 3d 4h 5m"), hud.toString());
        // The expiry is saved as a time value in settings.json, not as the remaining duration.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("skylume/settings.json"))
                .contains("\"cookieExpiresAt\": " + SkyLumeSettings.get().cookieExpiresAt));
        // An inactive cookie replaces the countdown with a prompt to open the menu.
        hud = Launcher.play("container SkyBlock Menu 6 13=cookie:Booster Cookie|Not active!", "tick", "hud");
        assertTrue(hud.contains("[hud] Cookie: open Booster Cookie menu"), hud.toString());
    }

    @Test
    void pestRepellentStartsFromChatWarnsInTheGardenAndFollowsTabAndEffectsMenu() {
        SkyLumeSettings.get().pestRepellentEnabled = true;
        // A one-minute duration already triggers the less-than-a-minute warning in the garden.
        List<String> warned = Launcher.play("location mini1A SKYBLOCK garden garden",
                "recv YUM! Pests will now spawn 2x less while you break crops for the next 1m!", "tick 10", "hud");
        assertTrue(warned.contains("[chat] SkyLume: Pest Repellent expires in less than a minute."), warned.toString());
        // Ten ticks is half a second, so the timer shows 1:00 or 0:59.
        assertTrue(warned.stream().anyMatch(line -> line.matches("\\[hud] Repellent Regular: (1:00|0:59)")), warned.toString());
        // The tab line's MAX level replaces Regular, and its time is shown with a ~ in front.
        assertTrue(Launcher.play("tab Repellent: MAX (30m)", "tick 10", "hud").contains("[hud] Repellent MAX: ~31:00"));
        List<String> menu = Launcher.play("container Active Effects 6 10=slime_ball:Pest Repellent II|Remaining: 29:30", "tick 10", "hud");
        // The effects menu gives an exact 29:30 and drops the ~.
        assertTrue(menu.contains("[hud] Repellent MAX: 29:30"), menu.toString());
    }

    /** Draws frames (ticking between them, at most 5 s) until the open screen shows the text; returns the last. */
    private static List<String> panelShows(String text) {
        List<String> screen = Launcher.play("screen");
        // At most 100 ticks (5 s), with a redraw after each one.
        for (int tick = 0; tick < 100 && !shows(screen, text); tick++) {
            screen = Launcher.play("tick", "screen");
        }
        return screen;
    }

    private static boolean shows(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    private static void assertContext(SkyBlockProfileState state, String profile) {
        SkyBlockProfileContext context = SkyBlockProfileContextClient.current();
        // State and name are compared as one string, so a failure shows both.
        assertEquals(state + " " + profile, context.state() + " " + context.profileName());
    }
}
