package no.beldetra.skylume.server;

/** Rules for what SkyLume may do depending on where the player is connected. */
public final class ServerPolicy {
    private ServerPolicy() {
    }

    /**
     * Local movement toggles such as toggle sprint are allowed only in singleplayer. On every
     * multiplayer server, Hypixel included, they stay off so SkyLume never automates movement
     * there.
     */
    public static boolean allowsMovementToggle(boolean singleplayer) {
        // Only this flag decides; no server name or address is consulted.
        return singleplayer;
    }
}
