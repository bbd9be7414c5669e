/*
 * Holds a fixed catalogue of forty companion quotes on foraging, Spider's Den, Deep Caverns,
 * winter, Minecraft, Rift and Garden topics, and hands it out through all(). Each entry is built
 * once, when the class initialises, by passing its own values through q. q adds a cooldown chosen
 * from the rarity, plus two values that are the same for every fact. The reference constants at
 * the top are shared, so several facts carry the same source string. Nothing changes after
 * initialisation, so no call order is needed.
 */
package no.beldetra.skylume.companion;

import java.util.List;

/**
 * The class has no instances and exists only to own FACTS, so adding a fact means adding one q
 * call to that list. The shown ids follow a fun_<group>_<two-digit number> pattern, but List.of
 * does not check them, so a repeated id would simply appear twice.
 */
public final class CompanionFunFactRegistry {

    /**
     * These reference strings are stored as each quote's source and reused across facts: six
     * foraging facts pass FORAGING and four pass FORAGING_ALPHA. Editing one constant therefore
     * changes the source of every fact that uses it.
     */
    private static final String FORAGING = "https://hypixel.net/threads/hypixel-skyblock-0-23-the-foraging-update.5921261/";
    private static final String FORAGING_ALPHA = "https://hypixel.net/threads/june-5th-foraging-update-alpha.5922845/";
    private static final String SPIDERS = "https://hypixel.net/threads/skyblock-patch-0-16-1-spiders-den-qol-new-mayor-and-more.5164540/";
    /**
     * Three of the four Deep Caverns facts use this constant; fun_deep_03 uses SLIMEHILL instead.
     */
    private static final String DEEP_CAVERNS = "https://wiki.hypixel.net/Deep_Caverns";
    private static final String SLIMEHILL = "https://wiki.hypixel.net/Slimehill";
    private static final String EVENTS = "https://wiki.hypixel.net/Event";
    private static final String GLACIAL_CAVE = "https://wiki.hypixel.net/Glacial_Cave";
    /**
     * This is the source for all three Rift facts.
     */
    private static final String RIFT = "https://hypixel.net/threads/skyblock-patch-0-19-the-rift.5399251/";
    /**
     * This backs the first two Garden facts; the third uses the constant below it.
     */
    private static final String GARDEN = "https://hypixel.net/threads/skyblock-patch-notes-0-19-7-garden-pests.5537683/";
    private static final String GARDEN_2026 = "https://hypixel.net/threads/february-17-skyblock-patch-notes.6062397/";
    /**
     * The Minecraft-fact references start here. Facts 01 and 02 share ENDERMAN, 05 and 06 share
     * ALLAY, and 07 and 08 share BEE.
     */
    private static final String ENDERMAN = "https://www.minecraft.net/en-us/article/meet-enderman";
    private static final String ENDER_PEARL = "https://www.minecraft.net/en-us/article/ender-pearl";
    private static final String ENDER_CHEST = "https://www.minecraft.net/en-us/article/ender-chest";
    private static final String ALLAY = "https://www.minecraft.net/en-us/article/mob-menagerie--allay";
    private static final String BEE = "https://www.minecraft.net/en-us/article/bee";
    private static final String BAT = "https://www.minecraft.net/en-us/article/bat";
    private static final String ENDERLINGS = "https://www.minecraft.net/en-us/article/meet-enderlings";

    /**
     * List.of makes this list unmodifiable, and entries keep the order written here, grouped by
     * topic. Category and trigger usually match, with two exceptions. Winter facts pair the WINTER
     * category with the JERRYS_WORKSHOP trigger. Minecraft facts use the ANYWHERE trigger, so they
     * are not tied to one island. Only COMMON, UNCOMMON and RARE appear, and each group ends on
     * its RARE entries.
     */
    private static final List<CompanionQuote> FACTS = List.of(
            q("fun_foraging_01", "Galatea and the new Park were SkyBlock's first islands requiring modern Minecraft.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.COMMON, CompanionState.CURIOUS, FORAGING, "Latest-version islands"),
            q("fun_foraging_02", "Moonglade Marsh is only the first of three planned Galatea foraging islands.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.COMMON, CompanionState.EXCITED, FORAGING, "Galatea island plan"),
            q("fun_foraging_03", "Modern tree chopping combines Sweep, Toughness, and different chopping styles.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.COMMON, CompanionState.CURIOUS, FORAGING_ALPHA, "Tree chopping mechanics"),
            q("fun_foraging_04", "The Heart of the Forest turns chopping progress into a whole perk tree.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.COMMON, CompanionState.HAPPY, FORAGING_ALPHA, "Heart of the Forest"),
            q("fun_foraging_05", "Hunting extracts creature powers into permanent Attributes. That sounds slightly ominous.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.UNCOMMON, CompanionState.ALERT, FORAGING, "Hunting Attributes"),
            q("fun_foraging_06", "Attribute Shards can be fused, turning tiny creature powers into stronger ones.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.UNCOMMON, CompanionState.CURIOUS, FORAGING_ALPHA, "Shard fusion"),
            q("fun_foraging_07", "Galatea introduced underwater Pressure, because ordinary drowning lacked paperwork.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.UNCOMMON, CompanionState.CONFUSED, FORAGING_ALPHA, "Underwater Pressure"),
            q("fun_foraging_08", "The Park was the first classic SkyBlock island rebuilt with newer-version mechanics.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.UNCOMMON, CompanionState.CURIOUS, FORAGING, "Park revamp"),
            q("fun_foraging_09", "Galatea brought new swimming, sounds, particles, blocks, and mobs together.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.RARE, CompanionState.EXCITED, FORAGING, "Modern island features"),
            q("fun_foraging_10", "Molebert hides a small quest inside the completely rebuilt Park tutorial.", CompanionQuoteCategory.FORAGING, CompanionTrigger.FORAGING, CompanionQuoteRarity.RARE, CompanionState.HAPPY, FORAGING, "Molebert quest"),

            q("fun_spider_01", "Spider's Den became the main combat bridge between early SkyBlock and The End.", CompanionQuoteCategory.SPIDER_DEN, CompanionTrigger.SPIDER_DEN, CompanionQuoteRarity.COMMON, CompanionState.ALERT, SPIDERS, "Early combat progression"),
            q("fun_spider_02", "Arachne's Brood arrives in groups when their queen reaches health thresholds.", CompanionQuoteCategory.SPIDER_DEN, CompanionTrigger.SPIDER_DEN, CompanionQuoteRarity.COMMON, CompanionState.SCARED, SPIDERS, "Arachne brood phases"),
            q("fun_spider_03", "The Spider Tamer unlocks an Essence shop after Arachne is defeated.", CompanionQuoteCategory.SPIDER_DEN, CompanionTrigger.SPIDER_DEN, CompanionQuoteRarity.COMMON, CompanionState.HAPPY, SPIDERS, "Spider Tamer"),
            q("fun_spider_04", "Thunderstorms can bring giant Toxic Slimes to an island already full of spiders.", CompanionQuoteCategory.SPIDER_DEN, CompanionTrigger.SPIDER_DEN, CompanionQuoteRarity.UNCOMMON, CompanionState.CONFUSED, SPIDERS, "Spider's Den thunderstorms"),
            q("fun_spider_05", "Rain improves fishing here, so the spiders apparently provide weather services.", CompanionQuoteCategory.SPIDER_DEN, CompanionTrigger.SPIDER_DEN, CompanionQuoteRarity.UNCOMMON, CompanionState.HAPPY, SPIDERS, "Rain fishing bonus"),
            q("fun_spider_06", "Arachne's Calling pieces lead to the altar where the queen is summoned.", CompanionQuoteCategory.SPIDER_DEN, CompanionTrigger.SPIDER_DEN, CompanionQuoteRarity.RARE, CompanionState.ALERT, SPIDERS, "Arachne summoning"),

            q("fun_deep_01", "Deep Caverns stack six mining layers beneath one deceptively small entrance.", CompanionQuoteCategory.DEEP_CAVERNS, CompanionTrigger.DEEP_CAVERNS, CompanionQuoteRarity.COMMON, CompanionState.CURIOUS, DEEP_CAVERNS, "Cavern layers"),
            q("fun_deep_02", "The Lift Operator remembers each layer after you reach it once.", CompanionQuoteCategory.DEEP_CAVERNS, CompanionTrigger.DEEP_CAVERNS, CompanionQuoteRarity.COMMON, CompanionState.HAPPY, DEEP_CAVERNS, "Lift progression"),
            q("fun_deep_03", "Slimehill is the fourth layer, where Emerald Slimes guard emerald ore.", CompanionQuoteCategory.DEEP_CAVERNS, CompanionTrigger.DEEP_CAVERNS, CompanionQuoteRarity.UNCOMMON, CompanionState.ALERT, SLIMEHILL, "Slimehill"),
            q("fun_deep_04", "Obsidian Sanctuary waits at the bottom. The name is friendlier than its residents.", CompanionQuoteCategory.DEEP_CAVERNS, CompanionTrigger.DEEP_CAVERNS, CompanionQuoteRarity.RARE, CompanionState.SCARED, DEEP_CAVERNS, "Obsidian Sanctuary"),

            q("fun_winter_01", "Jerry's Workshop opens for Late Winter and also throughout real-world December.", CompanionQuoteCategory.WINTER, CompanionTrigger.JERRYS_WORKSHOP, CompanionQuoteRarity.COMMON, CompanionState.HAPPY, EVENTS, "Workshop schedule"),
            q("fun_winter_02", "The Glacial Cave hides Frozen Treasures inside mineable ice.", CompanionQuoteCategory.WINTER, CompanionTrigger.JERRYS_WORKSHOP, CompanionQuoteRarity.COMMON, CompanionState.CURIOUS, GLACIAL_CAVE, "Frozen Treasures"),
            q("fun_winter_03", "Season of Jerry defends Gift Piles through several increasingly warm rounds.", CompanionQuoteCategory.WINTER, CompanionTrigger.JERRYS_WORKSHOP, CompanionQuoteRarity.UNCOMMON, CompanionState.ALERT, EVENTS, "Season of Jerry"),
            q("fun_winter_04", "White, Green, and Red Gifts make winter generosity surprisingly color-coded.", CompanionQuoteCategory.WINTER, CompanionTrigger.JERRYS_WORKSHOP, CompanionQuoteRarity.RARE, CompanionState.EXCITED, EVENTS, "Gift tiers"),

            q("fun_minecraft_01", "Endermen originally had green eyes before purple matched their portal particles.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON, CompanionState.CONFUSED, ENDERMAN, "Original Enderman eyes"),
            q("fun_minecraft_02", "The End was conceived after the Enderman. Their matching names were coincidence.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.UNCOMMON, CompanionState.CURIOUS, ENDERMAN, "Enderman naming"),
            q("fun_minecraft_03", "Ender Pearls existed before teleporting; their first version did absolutely nothing.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON, CompanionState.CONFUSED, ENDER_PEARL, "Early Ender Pearls"),
            q("fun_minecraft_04", "Every Ender Chest opens the same personal inventory, even across dimensions.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON, CompanionState.HAPPY, ENDER_CHEST, "Cross-dimensional storage"),
            q("fun_minecraft_05", "Allays deliver matching items to a note block they hear nearby.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON, CompanionState.CURIOUS, ALLAY, "Allay note blocks"),
            q("fun_minecraft_06", "A dancing Allay duplicates when given an Amethyst Shard. Excellent crystal choice.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.UNCOMMON, CompanionState.EXCITED, ALLAY, "Allay duplication"),
            q("fun_minecraft_07", "Pollen-carrying bees fertilize crops while flying home to make honey.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON, CompanionState.HAPPY, BEE, "Bee pollination"),
            q("fun_minecraft_08", "Campfire smoke calms bees enough for safer honey collecting.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.UNCOMMON, CompanionState.CURIOUS, BEE, "Calming bees"),
            q("fun_minecraft_09", "Minecraft bats prefer hanging upside down and mostly minding their own business.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.UNCOMMON, CompanionState.SLEEPY, BAT, "Bat resting"),
            q("fun_minecraft_10", "Dungeons Enderlings include Watchlings, Blastlings, and Snarelings. I chose companionship.", CompanionQuoteCategory.MINECRAFT_FACTS, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.RARE, CompanionState.HAPPY, ENDERLINGS, "Minecraft Dungeons Enderlings"),

            q("fun_rift_01", "The Rift mirrors the Hub, but your normal items and pets stay outside.", CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.COMMON, CompanionState.CONFUSED, RIFT, "Separate Rift inventory"),
            q("fun_rift_02", "Timecharms extend progress through a dimension that literally limits your visit time.", CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.UNCOMMON, CompanionState.ALERT, RIFT, "Rift time and Timecharms"),
            q("fun_rift_03", "Motes replace Coins inside the Rift, including at Shen's dimensionally consistent auctions.", CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.RARE, CompanionState.CURIOUS, RIFT, "Rift economy"),

            q("fun_garden_01", "Garden Pests were designed to reward active farming instead of endless straight lines.", CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.COMMON, CompanionState.ALERT, GARDEN, "Active Garden gameplay"),
            q("fun_garden_02", "Garden Pests are nuisances with loot, making irritation technically profitable.", CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.UNCOMMON, CompanionState.CONFUSED, GARDEN, "Garden Pest rewards"),
            q("fun_garden_03", "A Garden void fall now returns you to its default spawn.", CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.RARE, CompanionState.HAPPY, GARDEN_2026, "Garden void respawn")
    );

    /**
     * The constructor is private so the class cannot be instantiated; everything is reached
     * through the static all().
     */
    private CompanionFunFactRegistry() {
    }

    /**
     * Returns the same list object on every call. Because List.of made it unmodifiable, add,
     * remove or set throw UnsupportedOperationException, so a caller must copy it before shuffling
     * or filtering in place.
     */
    public static List<CompanionQuote> all() {
        return FACTS;
    }

    /**
     * This factory keeps each FACTS entry to one line. It takes the per-fact values, derives the
     * cooldown from the rarity and fills in the values shared by every fact. Its parameter order
     * differs from the CompanionQuote constructor: emotion comes before source and subject here
     * but is passed last there. Since id, text, source and subject are all Strings, swapping two
     * of them at a call site would still compile.
     */
    private static CompanionQuote q(String id, String text, CompanionQuoteCategory category, CompanionTrigger trigger,
                                    CompanionQuoteRarity rarity, CompanionState emotion, String source, String subject) {
        // This switch expression over the rarity enum has no default, so adding a rarity constant
        // stops it compiling until a case is added. Cooldowns rise with rarity: UNCOMMON is twice
        // and RARE three times the COMMON value. For example, fun_foraging_09 (RARE) gets 720_000
        // against 240_000 for fun_foraging_01 (COMMON).
        long cooldown = switch (rarity) {
            case COMMON -> 240_000;
            case UNCOMMON -> 480_000;
            case RARE -> 720_000;
            case EPIC -> 900_000;
            // MYTHIC gets the longest wait, 1_800_000, which is twice EPIC's 900_000.
            case MYTHIC -> 1_800_000;
        };
        // Every fact gets the same fixed 85 in the fifth position and false in the eighth. Entries
        // therefore differ only in what q received and in the derived cooldown, and changing
        // either fixed value here changes all forty facts at once.
        return new CompanionQuote(
                id,
                text,
                category,
                trigger,
                85,
                rarity,
                cooldown,
                false,
                source,
                subject,
                emotion
        );
    }
}
