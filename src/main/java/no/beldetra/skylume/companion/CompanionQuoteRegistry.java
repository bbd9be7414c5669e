/*
 * Builds one fixed, unmodifiable list of companion quote records when the class is first
 * initialized and returns that same list from all(). Every entry goes through the private factory
 * q. It takes an id, the text, a category, a trigger, a rarity, an emotional state, a source page
 * and a subject, then derives a cooldown from the rarity before calling the CompanionQuote
 * constructor. Source pages cited by several entries are held in string constants, so editing one
 * constant re-points every entry that uses it, while pages cited once are written inline. The
 * class cannot be instantiated and has no mutable state, so every caller sees the same list.
 */
package no.beldetra.skylume.companion;

import java.util.List;

/**
 * Curated catalog of short SkyBlock-related companion lines.
 *
 * <p>Each entry carries a source URL so world-fact accuracy can be audited.</p>
 */
public final class CompanionQuoteRegistry {

    /**
     * Source for all fifteen catacombs_ entries and also boss_06, so it is the most widely shared
     * constant here. Changing it re-points sixteen entries at once.
     */
    private static final String JOURNAL = "https://wiki.hypixel.net/Journal";
    /**
     * Cited only by boss_01 through boss_05. The later boss entries cite JOURNAL or WITHER_LORDS
     * instead, so editing this constant leaves them untouched.
     */
    private static final String BOSSES = "https://wiki.hypixel.net/Catacombs";
    /**
     * Cited by boss_07 through boss_10 and by mythic_01. The mythic entry belongs to the
     * ULTRA_RARE category but shares this page with the dungeon boss entries.
     */
    private static final String WITHER_LORDS = "https://wiki.hypixel.net/Necron";
    /**
     * General page for the THE_END group, cited by end_01, end_02, end_04, end_07, end_09 and
     * end_10. The other end entries point to the protector or remnant constants below.
     */
    private static final String END = "https://wiki.hypixel.net/The_End";
    /**
     * Cited by end_05, end_06 and mythic_05, which are the three entries about the protector's
     * spawn count and stages.
     */
    private static final String END_PROTECTOR = "https://wiki.hypixel.net/Endstone_Protector";
    /**
     * Cited by end_03, end_08 and danger_02. This is the only shared constant whose page sits on a
     * different wiki host from the rest, so a bulk edit of host names must treat it separately.
     */
    private static final String REMNANT = "https://hypixel-skyblock.fandom.com/wiki/Remnant_of_the_Eye";
    /**
     * Cited by rift_02 and rift_03 only.
     */
    private static final String BARRY_HQ = "https://wiki.hypixel.net/Barry_HQ";
    /**
     * Shared by rift_01, rift_04, rift_05, rift_06, rift_10 and mythic_03. It is the general
     * source for Rift currency and reward entries, including ones whose subject is another
     * feature, such as the Mirrorverse reward.
     */
    private static final String MOTES = "https://wiki.hypixel.net/Motes";
    /**
     * Cited only by rift_07. mythic_03 covers the same puzzle's reward but cites MOTES, so
     * changing this constant does not affect that entry.
     */
    private static final String MIRRORVERSE = "https://wiki.hypixel.net/Mirrorverse";
    /**
     * Cited by rift_11 and mythic_02, a normal EPIC entry and an ULTRA_RARE entry on the same
     * subject.
     */
    private static final String ENIGMA = "https://wiki.hypixel.net/Fake_Enigma_Soul";
    /**
     * Cited by rift_08 and rift_09, the two entries about this NPC's games.
     */
    private static final String UBIK = "https://wiki.hypixel.net/Ubik_Von_Neumann";
    /**
     * Source for all eight dante_ entries. Those are the only entries that use the ANYWHERE
     * trigger, so this page backs every quote that is not tied to a location or to health.
     */
    private static final String DANTE = "https://wiki.hypixel.net/Dante";
    /**
     * Cited by crimson_01, crimson_02, crimson_04 and crimson_10. The remaining crimson_ entries
     * cite KUUDRA, FISHING or pages written inline.
     */
    private static final String CRIMSON = "https://wiki.hypixel.net/Crimson_Isle";
    /**
     * Cited by crimson_03 and crimson_05.
     */
    private static final String KUUDRA = "https://wiki.hypixel.net/Kuudra";
    /**
     * Cited by crimson_08 and by fishing_01, fishing_02, fishing_03 and fishing_05. Because
     * crimson_08 uses the CRIMSON_ISLE trigger, this page also backs a quote outside the FISHING
     * trigger. fishing_04 uses an inline page instead.
     */
    private static final String FISHING = "https://wiki.hypixel.net/Fishing";
    /**
     * Despite its broad name, this constant is cited only by mining_04. The other mining entries
     * cite KEEPERS, DARK_AUCTION or inline pages.
     */
    private static final String MINING = "https://wiki.hypixel.net/Crystal_Hollows";
    /**
     * Cited by mining_03 and mining_05, the two entries about the lost tools.
     */
    private static final String KEEPERS = "https://wiki.hypixel.net/Keepers";
    private static final String HUB = "https://wiki.hypixel.net/Hub";
    /**
     * Shared across three triggers: mining_07 and mythic_04 use MINING, while hub_02 and hub_05
     * use HUB. Editing it therefore changes sources in both areas.
     */
    private static final String DARK_AUCTION = "https://wiki.hypixel.net/Dark_Auction";
    /**
     * Cited by garden_01 and garden_03.
     */
    private static final String GARDEN = "https://wiki.hypixel.net/Garden";
    /**
     * Cited by garden_02 and garden_04.
     */
    private static final String COMPOST = "https://wiki.hypixel.net/Compost";
    /**
     * Cited by garden_05 and mythic_06, the rare and the ULTRA_RARE entries about the same
     * visitor.
     */
    private static final String SPACEMAN = "https://wiki.hypixel.net/Spaceman";
    /**
     * Cited by danger_03 and danger_04, both COMBAT_DANGER entries about coin loss on death.
     */
    private static final String COINS = "https://wiki.hypixel.net/Coins";
    /**
     * Cited by danger_01 and danger_05. Together with COINS and REMNANT it covers every LOW_HEALTH
     * entry.
     */
    private static final String SPIRIT_BOOTS = "https://wiki.hypixel.net/Spirit_Boots";

    /**
     * List.of fixes the order of entries as written and yields a list that cannot be changed. A
     * null element would throw during class initialization and make the class unusable. Ids follow
     * a group prefix plus a two-digit number, but nothing here checks that they are unique, so a
     * new entry must pick an unused id by hand. Subjects may repeat: end_08 and danger_02 share
     * one subject. Each category is paired with a single trigger throughout: DANTE_HISTORY uses
     * ANYWHERE, COMBAT_DANGER uses LOW_HEALTH, and so on. The exception is ULTRA_RARE, which
     * borrows the trigger of each entry's own area. ULTRA_RARE is also the only category given
     * MYTHIC rarity.
     */
    private static final List<CompanionQuote> QUOTES = List.of(
        // Central Academy history.
        q("catacombs_01", "Kaeman studied Fel magic straight from a Dragon's Heart.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, JOURNAL, "Kaeman and Fel magic"),
        q("catacombs_02", "The Academy called dark arts progress a very bad idea.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.CONFUSED, JOURNAL, "The Academy and dark arts"),
        q("catacombs_03", "Necron arrived for revenge and stayed for magic lessons.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, JOURNAL, "Necron meeting Kaeman"),
        q("catacombs_04", "Necron traded weeks of sleep for forbidden magic lessons.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.SLEEPY, JOURNAL, "Necron's training"),
        q("catacombs_05", "The Catacombs were convenient: hidden, sealed, and full of corpses.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, JOURNAL, "Kaeman's escape"),
        q("catacombs_06", "Kaeman's escape spell opened the barrier for mere seconds.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.ALERT, JOURNAL, "Kaeman's barrier escape"),
        q("catacombs_07", "Lathrop followed Necron before anyone called him The Watcher.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CURIOUS, JOURNAL, "Lathrop becoming The Watcher"),
        q("catacombs_08", "The vision stone liked Lathrop more than Lathrop liked it.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CONFUSED, JOURNAL, "Lathrop and the vision stone"),
        q("catacombs_09", "The Watcher lost a body while gaining far too many visions.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.SCARED, JOURNAL, "The Watcher's transformation"),
        q("catacombs_10", "Sadan wanted a technique powerful enough to impress Storm.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CURIOUS, JOURNAL, "Sadan and Storm"),
        q("catacombs_11", "The Watcher learned Sadan's name by reading his mind.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.RARE,
            CompanionState.ALERT, JOURNAL, "Sadan and The Watcher"),
        q("catacombs_12", "Fel magic turned soil white and raised midnight-black stone spikes.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.RARE,
            CompanionState.CURIOUS, JOURNAL, "Fel-corrupted island"),
        q("catacombs_13", "Kaeman spent seven years trying to restore Sarah and Mylah.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.RARE,
            CompanionState.SCARED, JOURNAL, "Sarah and Mylah"),
        q("catacombs_14", "Kaeman discovered Fel's cruelest lesson: power answers sacrifice.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.EPIC,
            CompanionState.SCARED, JOURNAL, "Nature of Fel magic"),
        q("catacombs_15", "Necron once thought Kaeman seemed disturbingly human for a monster.",
            CompanionQuoteCategory.CATACOMBS_LORE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.EPIC,
            CompanionState.CONFUSED, JOURNAL, "Necron's view of Kaeman"),

        // Dungeon floor bosses and primary Wither Lord mechanics.
        q("boss_01", "Bonzo earned the dignified rank of New Necromancer.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.HAPPY, BOSSES, "Bonzo's Catacombs rank"),
        q("boss_02", "Scarf is an apprentice; his undead classmates remain enthusiastic.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, BOSSES, "Scarf's Catacombs rank"),
        q("boss_03", "The Professor made guardians into a very practical final exam.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.CONFUSED, BOSSES, "The Professor fight"),
        q("boss_04", "Thorn runs a spirit arena where livestock becomes ammunition.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.EXCITED, BOSSES, "Thorn fight"),
        q("boss_05", "Livid brought copies because one assassin was apparently insufficient.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, BOSSES, "Livid fight"),
        q("boss_06", "Sadan commands giants and still carries expectations from Storm.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.ALERT, JOURNAL, "Sadan and his giants"),
        q("boss_07", "Maxor's confidence is laser-resistant. Maxor himself is not.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.HAPPY, WITHER_LORDS, "Maxor fight mechanics"),
        q("boss_08", "Storm requires crushing pressure pads. Subtle architecture, really.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CONFUSED, WITHER_LORDS, "Storm fight mechanics"),
        q("boss_09", "Goldor turned terminal work into a contact sport.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.RARE,
            CompanionState.ALERT, WITHER_LORDS, "Goldor fight mechanics"),
        q("boss_10", "Four Wither Lords guard Floor Seven; Kaeman waits beyond Master Mode.",
            CompanionQuoteCategory.DUNGEON_BOSSES, CompanionTrigger.DUNGEON, CompanionQuoteRarity.RARE,
            CompanionState.SCARED, WITHER_LORDS, "Wither Lords and Wither King"),

        // The End, Protector progression, and Remnant behavior.
        q("end_01", "Eight Summoning Eyes turn an altar into a dragon problem.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.COMMON,
            CompanionState.EXCITED, END, "Ender Dragon summoning"),
        q("end_02", "Special Zealots carry eyes and attract extremely attentive neighbors.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, END, "Special Zealots"),
        q("end_03", "Sleeping Eyes wake up as Remnants after the dragon arrives.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, REMNANT, "Sleeping Eyes and Remnants"),
        q("end_04", "The Pearl Dealer expects End Stone before dragon sightseeing.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, END, "Pearl Dealer quest"),
        q("end_05", "Five thousand fallen Zealots can wake the End Stone Protector.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.UNCOMMON,
            CompanionState.ALERT, END_PROTECTOR, "End Stone Protector spawn"),
        q("end_06", "The Protector rises higher after every thousand Zealots.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.UNCOMMON,
            CompanionState.ALERT, END_PROTECTOR, "End Stone Protector stages"),
        q("end_07", "Dragon equipment remembers which scaled catastrophe dropped it.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CURIOUS, END, "Dragon equipment"),
        q("end_08", "Remnants rescue you in The End, but Void Sepulture refuses them.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.RARE,
            CompanionState.SCARED, REMNANT, "Remnant restrictions"),
        q("end_09", "The Dragon's Nest contains an altar, Zealots, and terrible budgeting.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.RARE,
            CompanionState.CONFUSED, END, "Dragon's Nest"),
        q("end_10", "The End race once hid a Pig's Foot behind forty-eight seconds.",
            CompanionQuoteCategory.THE_END, CompanionTrigger.THE_END, CompanionQuoteRarity.EPIC,
            CompanionState.EXCITED, END, "The End race"),

        // Rift, Barry HQ, Motes, and notable puzzle/encounter facts.
        q("rift_01", "Motes replace Coins here. Purple economics is still economics.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, MOTES, "Rift currency"),
        q("rift_02", "Barry hires each protestor after solving their complaint.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.COMMON,
            CompanionState.HAPPY, BARRY_HQ, "Barry HQ protestors"),
        q("rift_03", "Seven solved complaints earn Barry's suspiciously useful pen.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, BARRY_HQ, "Barry's Montgray Pen"),
        q("rift_04", "Creed asks for three hundred Motes. His reasoning is refreshingly circular.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.COMMON,
            CompanionState.CONFUSED, MOTES, "Creed's Motes request"),
        q("rift_05", "Enigma's Crib pays fewer Motes per orb. Rent, probably.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CONFUSED, MOTES, "Mote orbs in Enigma's Crib"),
        q("rift_06", "Duplicate Timecharms can be sold after the Gallery secures them.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CURIOUS, MOTES, "Duplicate Timecharms"),
        q("rift_07", "Mirrorverse rewards arrive only after every room stops arguing.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.UNCOMMON,
            CompanionState.EXCITED, MIRRORVERSE, "Mirrorverse completion"),
        q("rift_08", "Ubik rewards switching boxes. Probability became an NPC quest.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.RARE,
            CompanionState.CURIOUS, UBIK, "Ubik's three-box game"),
        q("rift_09", "Ubik's Split-or-Steal cube remembers everybody's trust issues.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.RARE,
            CompanionState.CONFUSED, UBIK, "Ubik's Cube"),
        q("rift_10", "Vampire Slayer charges Motes before the blood starts flowing.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.RARE,
            CompanionState.ALERT, MOTES, "Vampire Slayer costs"),
        q("rift_11", "A fake Enigma Soul insists sentient objects deserve quiet lives.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.EPIC,
            CompanionState.CONFUSED, ENIGMA, "Fake Enigma Soul"),
        q("rift_12", "Barry and the Wizard repaired a portal with an entire city project.",
            CompanionQuoteCategory.RIFT, CompanionTrigger.RIFT, CompanionQuoteRarity.EPIC,
            CompanionState.HAPPY, "https://wiki.hypixel.net/SkyBlock_Version/5376262", "Wizard Portal city project"),

        // Dante history.
        q("dante_01", "Dante taxed shops and somehow made chatting billable.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON,
            CompanionState.CONFUSED, DANTE, "Dante taxes"),
        q("dante_02", "A Happy Mask once counted as paperwork for official buildings.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON,
            CompanionState.HAPPY, DANTE, "Happy Mask"),
        q("dante_03", "Dante hired Goons, then discovered exactly how useful Goons are.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.COMMON,
            CompanionState.HAPPY, DANTE, "Dante Goons"),
        q("dante_04", "The Dante Talisman was a million-coin loyalty certificate.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CONFUSED, DANTE, "Dante Talisman"),
        q("dante_05", "Technoblade led the Resistance and inherited the mayor's chair.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.UNCOMMON,
            CompanionState.EXCITED, DANTE, "Resistance Movement"),
        q("dante_06", "Dante outlawed Dungeons, pets, travel, mining, and apparently fun.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.UNCOMMON,
            CompanionState.ALERT, DANTE, "Dante restrictions"),
        q("dante_07", "The Hub healed, but Dante's damage left marks on old landmarks.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.RARE,
            CompanionState.CURIOUS, DANTE, "Aftermath of Dante"),
        q("dante_08", "SkyBlock's Dante battle drew a record-breaking crowd to Hypixel.",
            CompanionQuoteCategory.DANTE_HISTORY, CompanionTrigger.ANYWHERE, CompanionQuoteRarity.EPIC,
            CompanionState.EXCITED, DANTE, "Dante event player record"),

        // Crimson Isle, Mining, Hub, Fishing, Garden, combat danger, and ultra-rare lines.
        q("crimson_01", "Elle stays neutral while Mage and Barbarian factions glare.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, CRIMSON, "Elle and the factions"),
        q("crimson_02", "Scarleton studies magic; Dragontail prefers a more direct curriculum.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, CRIMSON, "Mage and Barbarian factions"),
        q("crimson_03", "Kuudra fights begin with supplies, cannons, and immediate regret.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, KUUDRA, "Kuudra fight supplies"),
        q("crimson_04", "Sulphur makes the Crimson Isle smell exactly as welcoming as expected.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.COMMON,
            CompanionState.CONFUSED, CRIMSON, "Sulphur"),
        q("crimson_05", "Kuudra difficulties climb from Basic all the way to Infernal.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.UNCOMMON,
            CompanionState.SCARED, KUUDRA, "Kuudra tiers"),
        q("crimson_06", "Crimson armor begins in Kuudra chests and grows through its tiers.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CURIOUS, "https://wiki.hypixel.net/Crimson_Armor", "Crimson Armor"),
        q("crimson_07", "Dean's research keeps finding new ways to involve dangerous fire.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.UNCOMMON,
            CompanionState.ALERT, "https://wiki.hypixel.net/Dean", "Dean's research"),
        q("crimson_08", "Plhlegblast is a sea creature with a name designed to resist spelling.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.RARE,
            CompanionState.CONFUSED, FISHING, "Plhlegblast"),
        q("crimson_09", "Kuudra has a dedicated song called Lava Kraken. Accurate branding.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.RARE,
            CompanionState.EXCITED, "https://wiki.hypixel.net/Hypixel_SkyBlock_OST", "Kuudra music"),
        q("crimson_10", "The Crimson Isle replaced the Blazing Fortress, but kept the heat.",
            CompanionQuoteCategory.CRIMSON_ISLE, CompanionTrigger.CRIMSON_ISLE, CompanionQuoteRarity.EPIC,
            CompanionState.CURIOUS, CRIMSON, "Crimson Isle history"),
        q("mining_01", "The Dwarven throne rotates kings faster than some commissions finish.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.COMMON,
            CompanionState.HAPPY, "https://wiki.hypixel.net/King", "Dwarven King system"),
        q("mining_02", "Commissions turn royal mining orders into a daily routine.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, "https://wiki.hypixel.net/Commissions", "Commissions"),
        q("mining_03", "Four Keepers guard four misplaced tools in the Mines of Divan.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, KEEPERS, "Keepers of Divan"),
        q("mining_04", "The Crystal Nucleus accepts crystals like a geological lock.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.COMMON,
            CompanionState.EXCITED, MINING, "Crystal Nucleus"),
        q("mining_05", "A Metal Detector finds Divan's lost tools beneath golden floors.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CURIOUS, KEEPERS, "Mines of Divan scavenging"),
        q("mining_06", "Bal lives in magma and objects strongly to crystal mining.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.UNCOMMON,
            CompanionState.ALERT, "https://wiki.hypixel.net/Bal", "Bal boss"),
        q("mining_07", "The Crystal Hollows can hide an old Dark Auction replica.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.RARE,
            CompanionState.CONFUSED, DARK_AUCTION, "Dark Auction replica"),
        q("mining_08", "Sor'Hen searches for artifacts and the truth behind lost King Divan.",
            CompanionQuoteCategory.MINING, CompanionTrigger.MINING, CompanionQuoteRarity.RARE,
            CompanionState.CURIOUS, "https://wiki.hypixel.net/Sor%27Hen", "Sor'Hen and Divan"),
        q("hub_01", "Maddox accepts Slayer business through a phone once you earn it.",
            CompanionQuoteCategory.HUB_NPCS, CompanionTrigger.HUB, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, "https://wiki.hypixel.net/Maddox_The_Slayer", "Maddox Batphone"),
        q("hub_02", "Sirius runs an auction where even the music stays secretive.",
            CompanionQuoteCategory.HUB_NPCS, CompanionTrigger.HUB, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, DARK_AUCTION, "Sirius and Dark Auction"),
        q("hub_03", "Sherry spends most of the year waiting for one winter workshop.",
            CompanionQuoteCategory.HUB_NPCS, CompanionTrigger.HUB, CompanionQuoteRarity.UNCOMMON,
            CompanionState.SLEEPY, "https://wiki.hypixel.net/Sherry", "Sherry"),
        q("hub_04", "The Wizard's broken portal eventually became the doorway to the Rift.",
            CompanionQuoteCategory.HUB_NPCS, CompanionTrigger.HUB, CompanionQuoteRarity.UNCOMMON,
            CompanionState.EXCITED, "https://wiki.hypixel.net/Wizard", "Wizard Portal"),
        q("hub_05", "The Dark Auction has played Stal on loop since secrecy needed ambience.",
            CompanionQuoteCategory.HUB_NPCS, CompanionTrigger.HUB, CompanionQuoteRarity.RARE,
            CompanionState.CONFUSED, DARK_AUCTION, "Dark Auction music"),
        q("fishing_01", "The Sea Emperor proves fishing can escalate into royalty.",
            CompanionQuoteCategory.FISHING, CompanionTrigger.FISHING, CompanionQuoteRarity.COMMON,
            CompanionState.ALERT, FISHING, "The Sea Emperor"),
        q("fishing_02", "Carrot King is a sea creature. Taxonomy surrendered early.",
            CompanionQuoteCategory.FISHING, CompanionTrigger.FISHING, CompanionQuoteRarity.COMMON,
            CompanionState.CONFUSED, FISHING, "Carrot King"),
        q("fishing_03", "Yeti fishing turns frozen water into an ambush delivery service.",
            CompanionQuoteCategory.FISHING, CompanionTrigger.FISHING, CompanionQuoteRarity.COMMON,
            CompanionState.SCARED, FISHING, "Yeti sea creature"),
        q("fishing_04", "Phantom Fishers haunt Spooky Festival water and occasionally surrender hooks.",
            CompanionQuoteCategory.FISHING, CompanionTrigger.FISHING, CompanionQuoteRarity.UNCOMMON,
            CompanionState.SCARED, "https://wiki.hypixel.net/Phantom_Fisher", "Phantom Fisher"),
        q("fishing_05", "Plhlegblast waits at Fishing thirty-six. Spelling remains the harder requirement.",
            CompanionQuoteCategory.FISHING, CompanionTrigger.FISHING, CompanionQuoteRarity.RARE,
            CompanionState.CONFUSED, FISHING, "Plhlegblast unlock"),
        q("garden_01", "Sam turned one floating island into an organized farming estate.",
            CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.COMMON,
            CompanionState.HAPPY, GARDEN, "Sam and the Garden"),
        q("garden_02", "The Composter eats crops and fuel, then produces better dirt.",
            CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.COMMON,
            CompanionState.CURIOUS, COMPOST, "Composter"),
        q("garden_03", "Garden visitors request crops with remarkably confident appetites.",
            CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.COMMON,
            CompanionState.HAPPY, GARDEN, "Garden Visitors"),
        q("garden_04", "Pests can drop Compost. Even nuisances occasionally recycle.",
            CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.UNCOMMON,
            CompanionState.CURIOUS, COMPOST, "Pests and Compost"),
        q("garden_05", "Spaceman visits only accomplished Gardens and requests planetary quantities.",
            CompanionQuoteCategory.GARDEN, CompanionTrigger.GARDEN, CompanionQuoteRarity.RARE,
            CompanionState.EXCITED, SPACEMAN, "Spaceman visitor"),
        q("danger_01", "Please don't make me watch you become a Dungeon Ghost.",
            CompanionQuoteCategory.COMBAT_DANGER, CompanionTrigger.LOW_HEALTH, CompanionQuoteRarity.COMMON,
            CompanionState.SCARED, SPIRIT_BOOTS, "Dungeon Ghosts"),
        q("danger_02", "A Remnant helps only in The End. This may not be The End.",
            CompanionQuoteCategory.COMBAT_DANGER, CompanionTrigger.LOW_HEALTH, CompanionQuoteRarity.COMMON,
            CompanionState.SCARED, REMNANT, "Remnant restrictions"),
        q("danger_03", "Cookie Buff protects coins, not my nerves. Heal!",
            CompanionQuoteCategory.COMBAT_DANGER, CompanionTrigger.LOW_HEALTH, CompanionQuoteRarity.COMMON,
            CompanionState.SCARED, COINS, "Booster Cookie coin protection"),
        q("danger_04", "Dungeon deaths spare coins, but the ghost look is unflattering.",
            CompanionQuoteCategory.COMBAT_DANGER, CompanionTrigger.LOW_HEALTH, CompanionQuoteRarity.COMMON,
            CompanionState.SCARED, COINS, "Dungeon death coin loss"),
        q("danger_05", "Spirit Boots imitate ghosts. You needn't demonstrate the authentic version.",
            CompanionQuoteCategory.COMBAT_DANGER, CompanionTrigger.LOW_HEALTH, CompanionQuoteRarity.UNCOMMON,
            CompanionState.SCARED, SPIRIT_BOOTS, "Spirit Boots ghost appearance"),
        q("mythic_01", "Kaeman has a Chocolate Rabbit named after him. History is deliciously strange.",
            CompanionQuoteCategory.ULTRA_RARE, CompanionTrigger.DUNGEON, CompanionQuoteRarity.MYTHIC,
            CompanionState.CONFUSED, WITHER_LORDS, "Kaeman Chocolate Rabbit"),
        q("mythic_02", "The fake Enigma Soul was once an object. It prefers personhood.",
            CompanionQuoteCategory.ULTRA_RARE, CompanionTrigger.RIFT, CompanionQuoteRarity.MYTHIC,
            CompanionState.CURIOUS, ENIGMA, "Sentient Rift objects"),
        q("mythic_03", "Dr. Emmett pays sixty thousand Motes for finishing every Mirrorverse puzzle.",
            CompanionQuoteCategory.ULTRA_RARE, CompanionTrigger.RIFT, CompanionQuoteRarity.MYTHIC,
            CompanionState.EXCITED, MOTES, "Mirrorverse completion reward"),
        q("mythic_04", "A Crystal Hollows structure quietly recreates the original Dark Auction room.",
            CompanionQuoteCategory.ULTRA_RARE, CompanionTrigger.MINING, CompanionQuoteRarity.MYTHIC,
            CompanionState.CURIOUS, DARK_AUCTION, "Original Dark Auction replica"),
        q("mythic_05", "End Stone Protectors spend five thousand Zealots assembling one dramatic entrance.",
            CompanionQuoteCategory.ULTRA_RARE, CompanionTrigger.THE_END, CompanionQuoteRarity.MYTHIC,
            CompanionState.EXCITED, END_PROTECTOR, "Protector awakening stages"),
        q("mythic_06", "Spaceman remains the Garden's only Special visitor. Capital S included.",
            CompanionQuoteCategory.ULTRA_RARE, CompanionTrigger.GARDEN, CompanionQuoteRarity.MYTHIC,
            CompanionState.CONFUSED, SPACEMAN, "Spaceman rarity"),
        q("mythic_07", "The Rift's etalptsehC norI is literally Iron Chestplate backwards.",
            CompanionQuoteCategory.ULTRA_RARE, CompanionTrigger.RIFT, CompanionQuoteRarity.MYTHIC,
            CompanionState.CONFUSED, "https://wiki.hypixel.net/EtalptsehC_norI", "Reversed Rift armor name")
    );

    /**
     * The private constructor blocks instantiation, because all state and behavior here are
     * static.
     */
    private CompanionQuoteRegistry() {
    }

    /**
     * Returns the shared list built at class initialization. No filtering by trigger, rarity or
     * category happens here, so callers must do their own selection.
     */
    public static List<CompanionQuote> all() {
        // The same instance is returned on every call and no copy is made. Because the list comes
        // from List.of, a caller's add, remove or set throws UnsupportedOperationException instead
        // of altering the catalog.
        return QUOTES;
    }

    /**
     * The parameter order differs from the constructor's. The emotion is taken before source and
     * subject here but is passed as the constructor's last argument, so reordering either
     * signature means checking every call. Worked example: boss_09 is RARE, so it gets a cooldown
     * of 360_000 ms and a false MYTHIC flag.
     */
    private static CompanionQuote q(String id, String text, CompanionQuoteCategory category,
                                    CompanionTrigger trigger, CompanionQuoteRarity rarity,
                                    CompanionState emotion, String source, String subject) {
        // Cooldown in milliseconds, longer for rarer lines.
        long cooldown = switch (rarity) {
            // The switch expression has no default branch, so it must cover every
            // CompanionQuoteRarity constant. Adding a rarity without a case here stops this method
            // compiling. 180_000 ms is three minutes, the shortest wait, and it applies to the
            // bulk of entries.
            case COMMON -> 180_000L;
            // 240_000 ms is four minutes, one minute more than COMMON.
            case UNCOMMON -> 240_000L;
            // 360_000 ms is six minutes, twice the COMMON cooldown.
            case RARE -> 360_000L;
            // 600_000 ms is ten minutes.
            case EPIC -> 600_000L;
            // 1_800_000 ms is thirty minutes, ten times the COMMON value. MYTHIC is also the only
            // rarity for which the boolean passed on the next line is true.
            case MYTHIC -> 1_800_000L;
        };
        // Every entry receives the same literal 100 in the fifth constructor position, whatever
        // its rarity. The boolean argument is computed from the rarity rather than passed in, so
        // it cannot disagree with it. Worked example: mythic_03 yields a cooldown of 1_800_000 and
        // true, while rift_07 (UNCOMMON) yields 240_000 and false.
        return new CompanionQuote(id, text, category, trigger, 100, rarity, cooldown,
            rarity == CompanionQuoteRarity.MYTHIC, source, subject, emotion);
    }
}
