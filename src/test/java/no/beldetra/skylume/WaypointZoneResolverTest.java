/*
 * Checks that the zone resolver reads a SkyBlock sidebar from the client level's scoreboard when
 * no location packet has arrived. It covers the sidebar check, the zone key, the purse and the
 * location line, and the fall back to a world key once the sidebar is cleared. Each test puts a
 * fresh ClientLevel on the shared Minecraft instance, and the after-each hook removes it.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.OptionalLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Zone keys and the sidebar readers, from the SkyBlock sidebar when no location packet came. */
class WaypointZoneResolverTest {
    private final Minecraft client = Minecraft.getInstance();

    @AfterEach
    void leave() {
        // Minecraft.getInstance() is shared by every test, so the level is cleared here or the
        // next test would still see this sidebar.
        client.level = null;
    }

    @Test
    void sidebarGivesIslandZonePurseAndLocation() {
        // No location packet: forget any island a job test before this one was sent.
        SkyBlockLocationClient.disconnect();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.level.getScoreboard().setSidebar(Component.literal("§e§lSKYBLOCK"),
                List.of("§7Purse: §61,234,567 §e(+5)", " §7⏣ §aYour Island"));

        assertTrue(WaypointZoneResolver.hasSkyBlockSidebar(client));
        // The location after "⏣" has its colour codes stripped and is appended to the key:
        // "skyblock|Your Island".
        assertEquals("skyblock|Your Island", WaypointZoneResolver.resolve(client));
        // The purse line has its commas dropped and the trailing "(+5)" ignored, so 1,234,567
        // reads as 1234567.
        assertEquals(OptionalLong.of(1_234_567L), WaypointZoneResolver.sidebarPurse(client));

        client.level.getScoreboard().setSidebar(Component.literal("SKYBLOCK"), List.of(" ⏣ Village"));
        assertEquals("Village", WaypointZoneResolver.sidebarLocation(client));
        // A "Village" location line gives only the bare "skyblock" key, so not every location is
        // appended.
        assertEquals("skyblock", WaypointZoneResolver.resolve(client));

        client.level.getScoreboard().setSidebar(null, List.of());
        // A null title with no lines counts as no SkyBlock sidebar, and the key becomes "world|"
        // plus the dimension id.
        assertEquals("world|minecraft:overworld", WaypointZoneResolver.resolve(client));
    }
}
