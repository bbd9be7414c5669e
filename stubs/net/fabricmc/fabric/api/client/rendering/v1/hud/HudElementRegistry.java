// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Keeps the HUD layers in draw order. Vanilla layers are listed with a null element (the host
 * draws those itself); mod elements are placed right before or after the layer they name.
 */
public final class HudElementRegistry {
    /**
     * Only these two vanilla layers are listed, so attaching beside any other vanilla layer throws
     * here, unlike Fabric API.
     */
    private static final List<Layer> LAYERS = new ArrayList<>(List.of(
            new Layer(VanillaHudElements.OVERLAY_MESSAGE, null),
            new Layer(VanillaHudElements.CHAT, null)));

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        LAYERS.add(indexOf(beforeThis), new Layer(id, element));
    }

    public static void attachElementAfter(Identifier afterThis, Identifier id, HudElement element) {
        LAYERS.add(indexOf(afterThis) + 1, new Layer(id, element));
    }

    /** All layers in draw order, for the host. */
    public static List<Layer> layers() {
        return Collections.unmodifiableList(LAYERS);
    }

    private static int indexOf(Identifier id) {
        for (int index = 0; index < LAYERS.size(); index++) {
            if (LAYERS.get(index).id().equals(id)) {
                return index;
            }
        }
        throw new IllegalArgumentException("Unknown HUD layer " + id);
    }

    /** A layer id with its element, or a null element for a vanilla layer. */
    public record Layer(Identifier id, HudElement element) {
    }
}
