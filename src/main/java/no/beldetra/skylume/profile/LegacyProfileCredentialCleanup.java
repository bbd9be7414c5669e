/*
 * Deletes the obsolete Profile Coach credential file along with its backup copy and its .tmp
 * sibling, and logs an IOException as a warning instead of throwing it.
 */
package no.beldetra.skylume.profile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import no.beldetra.skylume.SkyLumeClient;
import no.beldetra.skylume.SkyLumeConfigFiles;
import no.beldetra.skylume.config.SafeJsonConfigIO;

final class LegacyProfileCredentialCleanup {
    private LegacyProfileCredentialCleanup() {}

    static void run() {
        Path file = SkyLumeConfigFiles.file("profile/profile-coach.json", "skylume-profile-coach.json");
        // All three deletions share one try block, so a failure on an earlier one skips the later
        // ones.
        try {
            Files.deleteIfExists(file);
            Files.deleteIfExists(SafeJsonConfigIO.backupPath(file));
            Files.deleteIfExists(file.resolveSibling(file.getFileName() + ".tmp"));
        } catch (IOException exception) {
            SkyLumeClient.LOGGER.warn("Could not remove the obsolete Profile Coach credential file", exception);
        }
    }
}
