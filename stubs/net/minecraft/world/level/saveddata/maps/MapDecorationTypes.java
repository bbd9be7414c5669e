// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;

/** The map marker kinds SkyLume tells apart. */
public final class MapDecorationTypes {
    /** The marker of the player holding the map. */
    public static final Holder<MapDecorationType> FRAME = Holder.direct(new MapDecorationType("frame"));
    /** Another player's marker. */
    public static final Holder<MapDecorationType> PLAYER = Holder.direct(new MapDecorationType("player"));

    private MapDecorationTypes() {
    }
}
