/*
 * Tracks ping and server tick rate for the client HUD. Server tick observations go into a
 * ServerTickRateEstimator, and ping round trips go through a smoother. tick() is meant to run once
 * per client tick: it sends ping probes, and it moves a fresh estimator snapshot through a second
 * smoother into ticksPerSecond. The text and colour methods only read the two volatile results.
 * Negative values act as sentinels that show as "--" or "N/A".
 */
package no.beldetra.skylume;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.ping.ServerboundPingRequestPacket;
import net.minecraft.util.Util;

import no.beldetra.skylume.network.NetworkStatusColours;
import no.beldetra.skylume.network.RollingMetricSmoother;
import no.beldetra.skylume.network.ServerTickRateEstimator;

public final class NetworkStatsTracker {
    /**
     * Seeded with the nanoTime at class load; reset() seeds it again with the current time.
     */
    private static final ServerTickRateEstimator TPS = new ServerTickRateEstimator(System.nanoTime());
    /**
     * Ping and TPS use separate smoothers, so each keeps its own history; reset() clears both.
     */
    private static final RollingMetricSmoother PING_DISPLAY = new RollingMetricSmoother(60, 0.18d);
    private static final RollingMetricSmoother TPS_DISPLAY = new RollingMetricSmoother(5, 0.35d);
    private static final int PING_INTERVAL_TICKS = 20;
    private static final int TPS_REFRESH_TICKS = 10;
    private static final int DEFAULT_TPS = 20;
    private static final int UNKNOWN = -1;
    private static final int CALCULATING = -2;

    /**
     * Volatile so the text and colour readers see the latest write without locking. The two
     * counters below are touched only by tick() and reset().
     */
    private static volatile int pingMillis = UNKNOWN;
    private static volatile int ticksPerSecond = DEFAULT_TPS;
    private static int pingProbeTicks;
    private static int displayRefreshTicks;

    private NetworkStatsTracker() {
    }

    public static void observeServerTick(int packetId, long nowNanos) {
        TPS.observe(packetId, nowNanos);
    }

    public static void observePingResponse(long requestTimeMillis, long nowMillis) {
        long roundTrip = nowMillis - requestTimeMillis;
        // Rejects negative round trips and anything over 60 s. For example, a request at 1000
        // answered at 1180 feeds 180 into the smoother, and the smoothed value, not the raw 180,
        // is what gets shown.
        if (roundTrip >= 0L && roundTrip <= 60_000L) {
            pingMillis = PING_DISPLAY.add(roundTrip);
        }
    }

    public static void tick(Minecraft client) {
        // With no player or no connection, both values drop to UNKNOWN, so the text shows "N/A".
        if (client.player == null || client.getConnection() == null) {
            pingMillis = UNKNOWN;
            ticksPerSecond = UNKNOWN;
            return;
        }

        // After a disconnect set TPS to UNKNOWN, this restores 20 and seeds the smoother with 20
        // again, the same way reset() does.
        if (ticksPerSecond < 0) {
            ticksPerSecond = DEFAULT_TPS;
            TPS_DISPLAY.add((double) DEFAULT_TPS);
        }

        // The counter is post-decremented, so a probe fires when it reaches 0 and reloads to 20,
        // which gives one probe every 21 ticks. While the widget is off, the && short-circuits and
        // the counter does not move.
        if (SkyLumeSettings.get().showPingWidget && pingProbeTicks-- <= 0) {
            pingProbeTicks = PING_INTERVAL_TICKS;
            client.getConnection().send(new ServerboundPingRequestPacket(Util.getMillis()));
        }

        // Post-decrement again: the TPS refresh runs when the counter is 0, then skips the next 10
        // ticks, so it runs every 11 ticks.
        if (displayRefreshTicks-- > 0) {
            return;
        }
        displayRefreshTicks = TPS_REFRESH_TICKS;
        ServerTickRateEstimator.Snapshot snapshot = TPS.snapshot(System.nanoTime());
        // Only a finished, available snapshot replaces the value; otherwise the previous smoothed
        // TPS stays.
        if (!snapshot.calculating() && snapshot.available()) {
            ticksPerSecond = TPS_DISPLAY.add(snapshot.ticksPerSecond());
        }
    }

    public static String pingText() {
        // Reads the volatile once, so the check and the formatting use the same value even if a
        // write lands in between.
        int current = pingMillis;
        if (current == CALCULATING) {
            return "--";
        }
        return current < 0
                ? "N/A"
                : current + " ms";
    }

    public static String tpsText() {
        int current = ticksPerSecond;
        if (current == CALCULATING) {
            return "--";
        }
        return current < 0
                ? "N/A"
                : Integer.toString(current);
    }

    public static int pingColour() {
        return NetworkStatusColours.ping(pingMillis);
    }

    public static int tpsColour() {
        return NetworkStatusColours.tps(ticksPerSecond);
    }

    /**
     * Ping returns to UNKNOWN but TPS to the default 20. Zeroed counters make the next tick()
     * probe and refresh at once.
     */
    public static void reset() {
        pingMillis = UNKNOWN;
        ticksPerSecond = DEFAULT_TPS;
        pingProbeTicks = 0;
        displayRefreshTicks = 0;
        PING_DISPLAY.reset();
        TPS_DISPLAY.reset();
        TPS_DISPLAY.add((double) DEFAULT_TPS);
        TPS.reset(System.nanoTime());
    }
}
