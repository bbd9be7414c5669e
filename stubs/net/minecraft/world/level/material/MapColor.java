// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.world.level.material;

/** Map colours; this host has no colour table and shades a packed id as grey. */
public final class MapColor {
    private MapColor() {
    }

    /**
     * ARGB colour of a packed map colour (base id * 4 + shade). Id 0 (nothing) is transparent;
     * other ids give an opaque grey that differs per id.
     */
    public static int getColorFromPackedId(int packedId) {
        if ((packedId & 0xFF) < 4) return 0;
        int grey = 40 + ((packedId & 0xFF) * 37) % 200;
        return 0xFF000000 | grey << 16 | grey << 8 | grey;
    }
}
