// Stand-in for the Hypixel Mod API client (net.azureaaron.hmapi): minimal host class written from SkyLume's callers.
package net.azureaaron.hmapi.events;

import net.azureaaron.hmapi.network.packet.s2c.HypixelS2CPacket;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Fired by the host when a Hypixel packet arrives: HELLO with the hello packet on joining,
 * LOCATION_UPDATE with each location packet. Either may instead carry an ErrorS2CPacket.
 */
public final class HypixelPacketEvents {
    public static final Event<HypixelPacketEvent> HELLO = create();
    public static final Event<HypixelPacketEvent> LOCATION_UPDATE = create();

    private HypixelPacketEvents() {
    }

    private static Event<HypixelPacketEvent> create() {
        return EventFactory.createArrayBacked(HypixelPacketEvent.class, listeners -> packet -> {
            for (HypixelPacketEvent listener : listeners) {
                listener.onPacketReceived(packet);
            }
        });
    }

    @FunctionalInterface
    public interface HypixelPacketEvent {
        void onPacketReceived(HypixelS2CPacket packet);
    }
}
