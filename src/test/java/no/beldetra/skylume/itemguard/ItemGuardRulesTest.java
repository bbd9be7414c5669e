/*
 * Checks Item Guard two ways. One is the pure policy, fed Click records through a helper. The
 * other is the client hooks, run in the launched client with a live player and menus. The second
 * test locks one stack and drops it, clicks it in a trade menu with a sell hopper, and shift-moves
 * it in an ender chest. In a finally block it unlocks the stack, turns the guard off and closes
 * the screen, so the lock and setting do not carry into later tests.
 */
package no.beldetra.skylume.itemguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.itemguard.ItemGuardPolicy.Context;
import no.beldetra.skylume.itemguard.ItemGuardPolicy.Input;
import no.beldetra.skylume.itemguard.ItemGuardPolicy.Target;

import org.junit.jupiter.api.Test;

/** What Item Guard lets through: its policy, and blockClick/blockDrop as the game-mode mixin calls them. */
class ItemGuardRulesTest {
    @Test
    void lockedItemsMoveInStorageButAreNotDroppedSoldTradedOrLeftInADungeonChest() {
        // A locked cursor stack placed outside the menu and a locked clicked stack thrown from the
        // player's slots both give drop.
        assertEquals("drop", reason(Context.STORAGE, Target.OUTSIDE, Input.PICKUP, false, true, false, false));
        assertEquals("drop", reason(Context.ORDINARY, Target.PLAYER, Input.THROW, true, false, false, false));
        // In a trade, a locked item in the offer blocks the confirm click; with the offer unlocked
        // the same click gives the empty string, meaning no block.
        assertEquals("trade", reason(Context.TRADE, Target.CONTROL, Input.PICKUP, false, false, true, true));
        assertEquals("", reason(Context.TRADE, Target.CONTROL, Input.PICKUP, false, false, false, true));
        // Putting a locked cursor stack into a dungeon chest's offer slot is blocked, while
        // picking up a locked item from the player's own slots there is not.
        assertEquals("dungeon chest transfer",
                reason(Context.DUNGEON_CHEST, Target.OFFER, Input.PICKUP, false, true, false, false));
        assertEquals("", reason(Context.DUNGEON_CHEST, Target.PLAYER, Input.PICKUP, true, false, false, false));
    }

    @Test
    void blockClickAndBlockDropStopOnlyLockedItemsWhereTheMenuSellsThem() {
        // Leaves and rejoins first so the client has a player for the inventory and menu steps
        // below.
        Launcher.play("leave", "join");
        SkyLumeSettings.get().itemGuardEnabled = true;
        ItemStack locked = skyBlockItem("HYPERION", "0123456789abcdef0123456789abcdef");
        ItemStack free = skyBlockItem("ASPECT_OF_THE_END", "fedcba9876543210fedcba9876543210");
        // Locks only when not already locked, because toggle flips the state and the finally block
        // toggles exactly once to unlock.
        if (!ItemGuardClient.isLocked(locked)) ItemGuardClient.toggle(locked);
        try {
            // blockDrop refuses the locked stack and lets through the one whose id and uuid
            // differ.
            assertTrue(ItemGuardClient.blockDrop(locked));
            assertFalse(ItemGuardClient.blockDrop(free));
            LocalPlayer player = Minecraft.getInstance().player;
            // Six rows: the hotbar starts at menu slot 54 + 27 = 81.
            player.getInventory().setItem(0, locked);
            player.getInventory().setItem(1, free);
            // Opens a six-row menu titled Trades whose slot 49 holds a hopper named Sell Item, the
            // case the test name calls a menu that sells.
            Launcher.play("container Trades 6 49=hopper:Sell Item");
            int id = player.containerMenu.containerId;
            // Slot 81 holds the locked stack and 82 the free one, so only the first click is
            // blocked.
            assertTrue(ItemGuardClient.blockClick(id, 81, 0, ContainerInput.PICKUP, player));
            assertFalse(ItemGuardClient.blockClick(id, 82, 0, ContainerInput.PICKUP, player));
            // A click sent with another menu's container id is not blocked even on the locked
            // slot.
            assertFalse(ItemGuardClient.blockClick(id - 1, 81, 0, ContainerInput.PICKUP, player));
            Launcher.play("container Ender Chest (1/9) 6");
            // In an ender chest page, shift-moving the locked item is allowed.
            assertFalse(ItemGuardClient.blockClick(player.containerMenu.containerId, 81, 0, ContainerInput.QUICK_MOVE, player));
        } finally {
            ItemGuardClient.toggle(locked);
            SkyLumeSettings.get().itemGuardEnabled = false;
            Minecraft.getInstance().setScreen(null);
        }
    }

    /**
     * Builds a policy click from the flags this suite varies, with the other three flags fixed to
     * false.
     */
    private static String reason(Context context, Target target, Input input, boolean clickedLocked,
            boolean cursorLocked, boolean offerLocked, boolean confirm) {
        return ItemGuardPolicy.blockedReason(new ItemGuardPolicy.Click(context, target, input, clickedLocked,
                cursorLocked, false, false, offerLocked, false, confirm));
    }

    /**
     * Makes an iron sword whose custom data holds the given id and uuid under ExtraAttributes,
     * named after the id. The two test stacks differ only in these values, so locking one must not
     * lock the other.
     */
    private static ItemStack skyBlockItem(String id, String uuid) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_sword")));
        CompoundTag attributes = new CompoundTag();
        attributes.putString("id", id);
        attributes.putString("uuid", uuid);
        CompoundTag root = new CompoundTag();
        root.put("ExtraAttributes", attributes);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(id));
        return stack;
    }
}
