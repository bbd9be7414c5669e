// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Finds resources by id. */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** A manager reading {@code /assets/<namespace>/<path>} from the classpath. */
    static ResourceManager classpath() {
        return id -> {
            URL url = ResourceManager.class.getResource("/assets/" + id.getNamespace() + "/" + id.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url));
        };
    }
}
