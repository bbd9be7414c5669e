/*
 * Keeps one 128x128 texture in step with the current dungeon map raster. initialize registers a
 * level-render hook that creates and registers the texture on first use, copies the raster's
 * pixels, uploads them and remembers which raster instance it copied. draw always paints a black
 * square and places the texture on top only when the given raster is that same instance.
 */
package no.beldetra.skylume;

import com.mojang.blaze3d.platform.NativeImage;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

import no.beldetra.skylume.dungeon.DungeonMap;

/// Uploads the dungeon map raster into a dynamic texture and draws it in the GUI.
final class DungeonMapTexture {

    private static final Identifier ID = Identifier.fromNamespaceAndPath(
            "skylume",
            "dungeon_server_map");

    /**
     * Compared by identity, so any new raster object triggers a fresh copy even if its pixels are
     * the same.
     */
    private static DungeonMap.Raster uploaded;

    private static DynamicTexture texture;

    static void initialize() {

        LevelRenderEvents.START_MAIN.register((LevelRenderEvents.StartMain) context -> {
            final DungeonMap.Raster raster = DungeonClientService.state().map().raster();
            if (raster == null || raster == DungeonMapTexture.uploaded) {
                return;
            }
            if (DungeonMapTexture.texture == null) {
                DungeonMapTexture.texture = new DynamicTexture(
                        () -> "SkyLume dungeon map",
                        128,
                        128,
                        true);
                Minecraft
                        .getInstance()
                        .getTextureManager()
                        .register(DungeonMapTexture.ID, DungeonMapTexture.texture);
            }
            final NativeImage pixels = DungeonMapTexture.texture.getPixels();
            // Returning without setting uploaded makes the next frame try the copy again.
            if (pixels == null) {
                return;
            }
            for (int y = 0; y < 128; ++y) {
                for (int x = 0; x < 128; ++x) {
                    // Each raster value is a packed map colour id that MapColor turns into a pixel
                    // colour.
                    pixels.setPixel(x, y, MapColor.getColorFromPackedId(raster.packed(x, y)));
                }
            }
            DungeonMapTexture.texture.upload();
            DungeonMapTexture.uploaded = raster;
        });
    }

    static void draw(final GuiGraphicsExtractor graphics, final DungeonMap.Raster raster) {

        // Black backing shows when there is no raster or the texture holds a different one.
        graphics.fill(0, 0, 128, 128, 0xFF000000);
        graphics.nextStratum();
        if (raster != null && DungeonMapTexture.uploaded == raster) {
            graphics.blit(DungeonMapTexture.ID, 0, 0, 128, 128, 0.0F, 1.0F, 0.0F, 1.0F);
        }
        graphics.nextStratum();
    }
}
