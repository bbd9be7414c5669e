package no.beldetra.skylume.network;

/**
 * ARGB text colours for the ping and TPS widgets: green when good, yellow, gold, then red as the
 * reading worsens; grey for an unknown (-1) or still calculating (-2) reading.
 */
public final class NetworkStatusColours {
    /**
     * The alpha byte is 0xFF in each colour, so text drawn in them is opaque.
     */
    public static final int GOOD = 0xFF55FF55;
    public static final int FAIR = 0xFFFFFF55;
    public static final int POOR = 0xFFFFAA00;
    public static final int BAD = 0xFFFF5555;
    public static final int UNKNOWN = 0xFFAAAAAA;

    private NetworkStatusColours() {
    }

    /** Round trip in milliseconds: under 80 good, under 150 fair, under 250 poor, else bad. */
    public static int ping(int millis) {
        // Any negative reading, -1 or -2, is grey.
        if (millis < 0) {
            return UNKNOWN;
        }
        // Upper bounds are exclusive: 80 ms is fair and 250 ms is bad.
        return millis < 80 ? GOOD : millis < 150 ? FAIR : millis < 250 ? POOR : BAD;
    }

    /** Server ticks per second: 19 or more good, 15 or more fair, 10 or more poor, else bad. */
    public static int tps(int ticksPerSecond) {
        if (ticksPerSecond < 0) {
            return UNKNOWN;
        }
        // Lower bounds are inclusive: 19 is good and 9 is bad.
        return ticksPerSecond >= 19 ? GOOD : ticksPerSecond >= 15 ? FAIR : ticksPerSecond >= 10 ? POOR : BAD;
    }
}
