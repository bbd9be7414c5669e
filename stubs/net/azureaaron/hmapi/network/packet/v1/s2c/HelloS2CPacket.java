// Stand-in for the Hypixel Mod API client (net.azureaaron.hmapi): minimal host class written from SkyLume's callers.
package net.azureaaron.hmapi.network.packet.v1.s2c;

import net.azureaaron.hmapi.network.packet.s2c.HypixelS2CPacket;

/** Sent once on joining a Hypixel server, naming its environment (e.g. "PRODUCTION"). */
public record HelloS2CPacket(String environment) implements HypixelS2CPacket {
}
