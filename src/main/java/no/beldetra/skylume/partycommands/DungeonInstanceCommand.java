package no.beldetra.skylume.partycommands;

/**
 * Builds Hypixel's join-instance command for a Catacombs floor, without the leading slash:
 * "joininstance CATACOMBS_FLOOR_SEVEN", or "joininstance MASTER_CATACOMBS_FLOOR_SEVEN" in master
 * mode.
 */
public final class DungeonInstanceCommand {
    private static final String[] FLOORS = {"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN"};

    private DungeonInstanceCommand() {
    }

    /** Floors outside 1-7 are rejected with IllegalArgumentException. */
    public static String command(boolean master, int floor) {
        // The bound uses FLOORS.length, so the table and the 1-7 range must stay in step.
        if (floor < 1 || floor > FLOORS.length) throw new IllegalArgumentException("floor must be 1-7: " + floor);
        // FLOORS is zero-based: floor 1 reads index 0, "ONE".
        return "joininstance " + (master ? "MASTER_" : "") + "CATACOMBS_FLOOR_" + FLOORS[floor - 1];
    }
}
