package no.beldetra.skylume.dungeon;

/**
 * Catacombs floors. Each floor carries the secret percentage that gives full exploration points
 * and the run time, in seconds, that still gives full time points.
 */
public enum DungeonFloor {
    UNKNOWN(100, 600),
    E(30, 600),
    F1(30, 600),
    F2(40, 600),
    F3(50, 600),
    F4(60, 720),
    F5(70, 600),
    F6(85, 720),
    F7(100, 840),
    M1(100, 480),
    M2(100, 480),
    M3(100, 480),
    M4(100, 480),
    M5(100, 480),
    M6(100, 600),
    M7(100, 840);

    private final int secretRequirement;
    private final int timeLimitSeconds;

    DungeonFloor(int secretRequirement, int timeLimitSeconds) {
        this.secretRequirement = secretRequirement;
        this.timeLimitSeconds = timeLimitSeconds;
    }

    /** Secret percentage needed for the full 40 secret points, e.g. 85 on F6. */
    public int secretRequirement() {
        return secretRequirement;
    }

    /** Longest run, in seconds, that keeps the full time score, e.g. 840 (14:00) on F7. */
    public int timeLimitSeconds() {
        return timeLimitSeconds;
    }

    /** Floors 6 and 7, in normal and master mode, hide a Mimic worth bonus points. */
    public boolean mimic() {
        return this == F6 || this == F7 || this == M6 || this == M7;
    }

    /**
     * Reads the sidebar form: "E", "F1" to "F7" or "M1" to "M7". Anything else, including a bare
     * "F" or "M", is UNKNOWN.
     */
    public static DungeonFloor parse(String value) {
        if (value == null || value.isBlank()) return UNKNOWN;
        try {
            return valueOf(value.trim());
        } catch (IllegalArgumentException ignored) {
            return UNKNOWN;
        }
    }
}
