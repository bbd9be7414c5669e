package no.beldetra.skylume.dungeon;

import java.util.Set;

/** Names of the items that dungeon secrets drop, so picking one up can count as a secret. */
public final class DungeonSecretItems {
    /**
     * Stored without formatting codes. A name that differs in any letter or its case is not
     * counted.
     */
    private static final Set<String> NAMES = Set.of(
            "Architect's First Draft",
            "Decoy",
            "Defuse Kit",
            "Dungeon Chest Key",
            "Healing VIII Splash Potion",
            "Inflatable Jerry",
            "Revive Stone",
            "Spirit Leap",
            "Training Weights",
            "Trap",
            "Treasure Talisman");

    private DungeonSecretItems() {
    }

    /** Compares the item's name without formatting codes, exactly and with case. */
    public static boolean matches(String hoverName) {
        // A null name never matches.
        return hoverName != null && NAMES.contains(DungeonTextParser.clean(hoverName));
    }
}
