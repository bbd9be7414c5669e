/*
 * Keeps the current Hypixel location from Hypixel mod API packets. Handlers are queued onto the
 * client thread with Minecraft.execute, so the fields change there. The fields are volatile for
 * readers on other threads. island holds the reported mode only when the server type is SKYBLOCK,
 * and inSkyBlock and inDungeon are derived from it.
 */
package no.beldetra.skylume;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.azureaaron.hmapi.events.HypixelPacketEvents;
import net.azureaaron.hmapi.network.HypixelNetworking;
import net.azureaaron.hmapi.network.packet.s2c.ErrorS2CPacket;
import net.azureaaron.hmapi.network.packet.s2c.HypixelS2CPacket;
import net.azureaaron.hmapi.network.packet.v1.s2c.LocationUpdateS2CPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tracks whether the current Hypixel session reports SkyBlock mode. */
public final class SkyBlockLocationClient {
    /**
     * Empty when not on SkyBlock or when the location is unknown. A non-empty value is the mode
     * string from the last location packet.
     */
    private static volatile String island = "";
    private static volatile boolean hypixel;
    private static volatile String serverName = "";
    private static volatile boolean locationKnown;

    private SkyBlockLocationClient() {
    }

    public static void initialize() {
        HypixelPacketEvents.HELLO.register(packet -> Minecraft.getInstance().execute(() -> {
            // Any hello that is not an error packet marks the connection as Hypixel.
            if (!(packet instanceof ErrorS2CPacket))
                hypixel = true;
        }));
        HypixelPacketEvents.LOCATION_UPDATE.register(packet -> Minecraft.getInstance().execute(() -> {
            if (packet instanceof LocationUpdateS2CPacket location) {
                hypixel = true;
                // A non-SkyBlock server type, or a missing mode, leaves island empty.
                island = location.serverType().filter("SKYBLOCK"::equals).isPresent()
                        ? location.mode().orElse("")
                        : "";
                serverName = location.serverName();
                locationKnown = true;
                // Called after the fields are updated, so it can read the new island and server
                // name.
                DungeonClientService.locationChanged();
            } else if (packet instanceof ErrorS2CPacket) {
                // An error clears the location but leaves the hypixel flag set.
                island = "";
                serverName = "";
                locationKnown = false;
            }
        }));
        Object2IntOpenHashMap<CustomPacketPayload.Type<HypixelS2CPacket>> events = new Object2IntOpenHashMap<>();
        events.put(LocationUpdateS2CPacket.ID, 1);
        // Registers the location-update packet id with HypixelNetworking's event subscriptions.
        HypixelNetworking.registerToEvents(events);
    }

    public static String island() {
        return island;
    }

    public static boolean inSkyBlock() {
        return !island.isBlank();
    }

    public static boolean inHypixel() {
        return hypixel;
    }

    public static boolean locationKnown() {
        return locationKnown;
    }

    public static boolean inDungeon() {
        return island.equals("dungeon");
    }

    public static String serverName() {
        return serverName;
    }

    /**
     * Resets all four fields, including the hypixel flag that a location error alone does not
     * clear.
     */
    public static void disconnect() {
        island = "";
        hypixel = false;
        serverName = "";
        locationKnown = false;
    }
}
