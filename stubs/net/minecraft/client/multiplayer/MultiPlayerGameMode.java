// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

/** Sends the player's actions to the server; this host records container clicks. */
public class MultiPlayerGameMode {
    /** A click on a menu slot. */
    public record Click(int containerId, int slotId, int button, ContainerInput input) {
    }

    private final List<Click> clicks = new ArrayList<>();

    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        // Only recorded; the game also applies the click to the menu and sends it.
        clicks.add(new Click(containerId, slotId, button, input));
    }

    /** A creative-mode drop would only go to the server; nothing to record here. */
    public void handleCreativeModeItemDrop(ItemStack stack) {
    }

    /** Host hook: the clicks sent so far, oldest first. */
    public List<Click> clicks() {
        return clicks;
    }
}
