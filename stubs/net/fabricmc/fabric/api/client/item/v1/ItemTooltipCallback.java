// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Fired by the host after an item's tooltip lines are built; listeners edit the list in place. */
@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class,
            listeners -> (stack, context, type, lines) -> {
                for (ItemTooltipCallback listener : listeners) {
                    listener.getTooltip(stack, context, type, lines);
                }
            });

    void getTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag type, List<Component> lines);
}
