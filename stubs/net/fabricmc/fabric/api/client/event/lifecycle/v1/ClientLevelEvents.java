// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** The host fires AFTER_CLIENT_LEVEL_CHANGE after a new client level replaced the old one. */
public final class ClientLevelEvents {
    public static final Event<AfterClientLevelChange> AFTER_CLIENT_LEVEL_CHANGE = EventFactory.createArrayBacked(
            AfterClientLevelChange.class, listeners -> (client, level) -> {
                for (AfterClientLevelChange listener : listeners) {
                    listener.afterLevelChange(client, level);
                }
            });

    private ClientLevelEvents() {
    }

    @FunctionalInterface
    public interface AfterClientLevelChange {
        void afterLevelChange(Minecraft client, ClientLevel level);
    }
}
