/*
 * Classifies container screens and their buttons by visible text. Titles and names lose their §
 * colour codes and are trimmed and lower-cased, then matched against fixed phrases. context picks
 * the menu kind that the click policy uses. npcControl, sellAll and confirmation flag the buttons
 * that sell or commit items.
 */
package no.beldetra.skylume.itemguard;

import java.util.Locale;

public final class GuardMenuRules {
    private GuardMenuRules() {}

    /**
     * Each "§" and the character after it are removed, so "§6Chest " becomes "chest".
     */
    public static String plain(String value) {
        return value == null ? "" : value.replaceAll("§.", "").strip().toLowerCase(Locale.ROOT);
    }

    public static boolean personalStorage(String title) {
        String t = plain(title);
        // && binds tighter than ||, so a backpack title needs both "backpack" and "slot #". Any
        // title ending in " chest" also counts unless it mentions auction.
        return t.equals("chest") || t.equals("large chest") || t.equals("trapped chest")
                || t.startsWith("ender chest") || t.startsWith("storage")
                || t.startsWith("rift storage") || t.contains("backpack") && t.contains("slot #")
                || t.startsWith("chest storage") || t.startsWith("medium shelves")
                || t.endsWith(" chest") && !t.contains("auction");
    }

    public static ItemGuardPolicy.Context context(String title, boolean npcControl, boolean tradeControl) {
        String t = plain(title);
        // Storage is checked first, so a storage title stays STORAGE even when the trade or NPC
        // flag is set.
        if (personalStorage(t)) return ItemGuardPolicy.Context.STORAGE;
        if (t.startsWith("salvage")) return ItemGuardPolicy.Context.SALVAGE;
        if (t.startsWith("you  ") || t.equals("trade") || t.startsWith("trading with ")
                || tradeControl) {
            return ItemGuardPolicy.Context.TRADE;
        }
        if (t.endsWith("auction house") || t.equals("create auction")
                || t.equals("create bin auction") || t.equals("confirm auction")
                || t.equals("confirm bin auction")) {
            return ItemGuardPolicy.Context.AUCTION;
        }
        return npcControl ? ItemGuardPolicy.Context.NPC : ItemGuardPolicy.Context.ORDINARY;
    }

    public static boolean npcControl(String name, String lore) {
        String n = plain(name);
        String l = plain(lore);
        return n.equals("sell item") || n.equals("sell inventory")
                || l.contains("click to buyback") || l.contains("click to buy back");
    }

    public static boolean sellAll(String name, String lore) {
        String n = plain(name);
        String l = plain(lore);
        return n.equals("sell inventory") || n.startsWith("sell all")
                || l.contains("sell your entire inventory");
    }

    public static boolean confirmation(ItemGuardPolicy.Context context, String name) {
        String n = plain(name);
        // A name with cancel, back, return or remove is never a confirmation, whatever the
        // context.
        if (n.contains("cancel") || n.contains("back") || n.contains("return") || n.contains("remove")) {
            return false;
        }
        return switch (context) {
            case TRADE -> n.contains("accept") || n.contains("confirm") || n.contains("deal");
            case AUCTION -> n.startsWith("create") || n.startsWith("confirm") || n.startsWith("list auction");
            case SALVAGE -> n.contains("salvage") || n.contains("essence") || n.startsWith("confirm");
            default -> false;
        };
    }
}
