package no.beldetra.skylume;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import no.beldetra.skylume.config.SafeJsonConfigIO;

/**
 * Locates SkyLume's files in its own "skylume" folder inside Fabric's config directory, with
 * subfolders such as cache/ and profile/ created on demand. Older versions kept each file in the
 * root of the config directory under another name; such a legacy file, and its backup, is moved
 * to the new place the first time its path is asked for, unless the new file already exists.
 */
public final class SkyLumeConfigFiles {
    private static final String FOLDER = "skylume";

    private SkyLumeConfigFiles() {
    }

    /**
     * Returns config/skylume/relativeName. A null or blank legacy name means the file never lived
     * anywhere else. A failed folder creation or move is only logged; the path is returned anyway,
     * so loading then falls back to defaults instead of crashing start-up.
     */
    public static Path file(String relativeName, String legacyFileName) {
        Path configDirectory = FabricLoader.getInstance().getConfigDir();
        // relativeName may contain a subfolder, such as cache/name, which is why the parent is
        // created next.
        Path target = configDirectory.resolve(FOLDER).resolve(relativeName);
        try {
            // Creating the folder does nothing if it already exists, so every call can do it.
            Files.createDirectories(target.getParent());
            // Migration runs only while the new file is missing, so an existing new file is never
            // overwritten.
            if (legacyFileName != null && !legacyFileName.isBlank() && Files.notExists(target)) {
                Path legacy = configDirectory.resolve(legacyFileName);
                if (Files.exists(legacy)) {
                    Files.move(legacy, target);
                    SkyLumeClient.LOGGER.info("Moved legacy SkyLume file {} to {}", legacy, target);
                }
                // The backup travels separately, so a legacy backup still arrives when only it
                // survived.
                Path legacyBackup = SafeJsonConfigIO.backupPath(legacy);
                Path targetBackup = SafeJsonConfigIO.backupPath(target);
                // A backup already in the new place is never replaced.
                if (Files.exists(legacyBackup) && Files.notExists(targetBackup)) {
                    Files.move(legacyBackup, targetBackup);
                }
            }
        } catch (IOException exception) {
            // An IOException partway through can leave the file moved but its backup still in the
            // old place.
            SkyLumeClient.LOGGER.warn("Could not prepare the SkyLume config file {}", target, exception);
        }
        return target;
    }
}
