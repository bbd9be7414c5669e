// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod-defined packet body sent on a named channel. */
public interface CustomPacketPayload {
    /** The channel a payload type travels on. */
    record Type<T>(Identifier id) {
    }
}
