/*
 * Maps a condensed click to the name of the action it would perform, or "" to allow it. Dropping a
 * locked item is refused in every context. ORDINARY and STORAGE allow everything else. Dungeon
 * chests also stop locked items moving in or out. The NPC, trade, auction and salvage menus stop
 * moving locked items into the menu, sell-all while a locked item is in the inventory, and confirm
 * while a locked item is on offer.
 */
package no.beldetra.skylume.itemguard;

public final class ItemGuardPolicy {
    private ItemGuardPolicy() {}

    public enum Context { ORDINARY, STORAGE, NPC, TRADE, AUCTION, SALVAGE, DUNGEON_CHEST }
    public enum Target { OUTSIDE, PLAYER, OFFER, CONTROL }
    public enum Input { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }

    public record Click(Context context, Target target, Input input, boolean clickedLocked,
                        boolean cursorLocked, boolean swapLocked, boolean inventoryLocked,
                        boolean offerLocked, boolean sellAll, boolean confirm) {}

    public static String blockedReason(Click click) {
        if (click.input == Input.THROW && click.clickedLocked) return "drop";
        // Clicking outside the window with a locked cursor stack, by pickup or throw, would drop
        // it.
        if (click.target == Target.OUTSIDE && click.cursorLocked
                && (click.input == Input.PICKUP || click.input == Input.THROW)) return "drop";
        if (click.context == Context.ORDINARY || click.context == Context.STORAGE) return "";
        if (click.context == Context.DUNGEON_CHEST) {
            // Shift-clicking a locked inventory item would send it into the chest. Placing or
            // swapping a locked item into a chest slot is blocked the same way.
            boolean extract = click.target == Target.PLAYER && click.clickedLocked
                    && click.input == Input.QUICK_MOVE;
            boolean place = (click.target == Target.OFFER || click.target == Target.CONTROL)
                    && (click.cursorLocked || click.input == Input.SWAP && click.swapLocked);
            return extract || place ? "dungeon chest transfer" : "";
        }

        String action = switch (click.context) {
            case NPC -> "NPC sale";
            case TRADE -> "trade";
            case AUCTION -> "auction";
            case SALVAGE -> "salvage";
            default -> "";
        };
        // The action name becomes the reason, so the overlay reads, for example, "stopped NPC
        // sale".
        if (click.sellAll && click.inventoryLocked) return action;
        if (click.confirm && click.offerLocked) return action;
        if (click.target == Target.PLAYER && click.clickedLocked) return action;
        if ((click.target == Target.OFFER || click.target == Target.CONTROL)
                && (click.cursorLocked || click.input == Input.SWAP && click.swapLocked)) return action;
        return "";
    }
}
