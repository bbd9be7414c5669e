// Stand-in for Fabric Loader (net.fabricmc.loader.api): minimal host class written from SkyLume's callers.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loaded mods are the fabric.mod.json files on the classpath plus, for isModLoaded, the ids
 * listed in the system property host.extraMods (comma-separated). The config folder is the
 * system property host.configDir, by default run/config under the working directory.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Map<String, JsonObject> mods;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config folder, created if missing. */
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("host.configDir", "run/config")).toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Also true for an id host.extraMods lists now (read on each call, so a run can add the stand-in later). */
    public boolean isModLoaded(String id) {
        return mods().containsKey(id) || List.of(System.getProperty("host.extraMods", "").split(",")).contains(id);
    }

    /** The mod's container; its version is the fabric.mod.json "version" string. */
    public Optional<ModContainer> getModContainer(String id) {
        JsonObject json = mods().get(id);
        if (json == null) {
            return Optional.empty();
        }
        String version = json.get("version").getAsString();
        return Optional.of(() -> (ModMetadata) () -> (Version) () -> version);
    }

    /**
     * Creates one instance (public no-argument constructor) of every class listed under the
     * entrypoint key, across all fabric.mod.json files, in classpath order.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject json : mods().values()) {
            if (!json.has("entrypoints") || !json.getAsJsonObject("entrypoints").has(key)) {
                continue;
            }
            for (JsonElement entry : json.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                // Only plain class names work here. Fabric Loader also accepts adapter/value
                // objects and Class::member references, which fail here.
                String name = entry.getAsString();
                try {
                    entrypoints.add(type.cast(Class.forName(name).getConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, exception);
                }
            }
        }
        return entrypoints;
    }

    private synchronized Map<String, JsonObject> mods() {
        if (mods != null) {
            return mods;
        }
        Map<String, JsonObject> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // A duplicate id keeps the first file found. Fabric Loader refuses to start
                    // with duplicate mods.
                    found.putIfAbsent(json.get("id").getAsString(), json);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        mods = found;
        return mods;
    }
}
