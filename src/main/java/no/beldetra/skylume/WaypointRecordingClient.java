/*
 * Connects the live client player to the shared recorder: sample feeds it the block under the
 * player with the current island, and pauseForWorldChange pauses it with a message.
 */
package no.beldetra.skylume;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import no.beldetra.skylume.waypoints.WaypointPosition;
import no.beldetra.skylume.waypoints.WaypointRecorder;

final class WaypointRecordingClient {
    static final WaypointRecorder RECORDER = new WaypointRecorder();

    private WaypointRecordingClient() {
    }

    static void sample(boolean manual) {
        Minecraft client = Minecraft.getInstance();
        // Without a player or world, the sample is skipped silently.
        if (client.player == null || client.level == null) return;
        // below() records the block stood on rather than the block at foot height.
        BlockPos p = client.player.blockPosition().below();
        RECORDER.sample(new WaypointPosition(p.getX(), p.getY(), p.getZ()),
                SkyBlockLocationClient.island(), manual);
    }

    static void pauseForWorldChange() {
        RECORDER.pause("World changed. The recording is kept in memory for review.");
    }
}
