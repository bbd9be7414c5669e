// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Collects the mod's key mappings so the host can add them to its controls. */
public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Returns the mapping it was given, now listed in {@link #registered()}. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Duplicates are kept here; Fabric API throws when a mapping is registered twice.
        MAPPINGS.add(mapping);
        return mapping;
    }

    /** The registered mappings in registration order, for the host. */
    public static List<KeyMapping> registered() {
        return Collections.unmodifiableList(MAPPINGS);
    }
}
