// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.resource.v1;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** The reload listeners of one pack type, by id in registration order. */
public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new HashMap<>();

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, ignored -> new ResourceLoader());
    }

    /** Throws IllegalStateException when the id is taken. */
    public void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        // Listeners are only stored here and never run on a reload.
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Reload listener " + id + " is already registered");
        }
    }
}
