// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** Every slot of a menu, in slot order, plus the stack on the cursor. */
public record ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items,
        ItemStack carriedItem) implements Packet<ClientGamePacketListener> {
}
