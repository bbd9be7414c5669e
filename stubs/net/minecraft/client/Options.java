// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

/** Client options, kept in memory: key mappings, hidden HUD, toggle sprint. */
public class Options {
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_CONTROL, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_E, KeyMapping.Category.INVENTORY);
    /** Every mapping on the controls screen: the vanilla ones, then those mods registered. */
    public KeyMapping[] keyMappings;
    public boolean hideGui;
    /**
     * This is always false here; the game reads it from the saved options.
     */
    private final OptionInstance<Boolean> toggleSprint = new OptionInstance<>(false);

    public Options() {
        refreshKeyMappings();
    }

    /** Host hook: lists mappings registered through Fabric since the options were made. */
    public void refreshKeyMappings() {
        List<KeyMapping> all = new ArrayList<>(List.of(keySprint, keyInventory));
        all.addAll(KeyMappingHelper.registered());
        keyMappings = all.toArray(KeyMapping[]::new);
        KeyMapping.resetMapping();
    }

    public OptionInstance<Boolean> toggleSprint() {
        return toggleSprint;
    }

    /** Options live only in memory in this host; saving keeps them as they are. */
    public void save() {
    }
}
