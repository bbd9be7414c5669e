// Stand-in for the Hypixel Mod API client (net.azureaaron.hmapi): minimal host class written from SkyLume's callers.
package net.azureaaron.hmapi.network.packet.v1.s2c;

import java.util.Optional;

import net.azureaaron.hmapi.network.packet.s2c.HypixelS2CPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Where the player is on the network, e.g. server "mini12A", type "SKYBLOCK", mode "hub". */
public record LocationUpdateS2CPacket(String serverName, Optional<String> serverType, Optional<String> lobbyName,
        Optional<String> mode, Optional<String> map) implements HypixelS2CPacket {
    public static final CustomPacketPayload.Type<HypixelS2CPacket> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("hyevent", "location"));
}
