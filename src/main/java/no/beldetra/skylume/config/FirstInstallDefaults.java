/*
 * Decides whether settings are being created for the first time and supplies the bundled
 * first-install settings JSON to seed them.
 */
package no.beldetra.skylume.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class FirstInstallDefaults {
	private FirstInstallDefaults() {
	}

	/**
	 * A legacy file or its backup makes the install not new. Otherwise it is new when the settings
	 * directory is missing or holds only subdirectories, and any failure while walking it counts
	 * as not new.
	 */
	public static boolean isNewInstall(Path settings, List<Path> legacyFiles) {
		for (Path candidate : legacyFiles) {
			boolean absent = Files.notExists(candidate) && Files.notExists(SafeJsonConfigIO.backupPath(candidate));
			if (!absent) return false;
		}
		Path directory = settings.toAbsolutePath().getParent();
		if (Files.notExists(directory)) return true;
		try (var files = Files.walk(directory)) {
			return files.noneMatch(path -> !path.equals(directory) && !Files.isDirectory(path));
		} catch (IOException | UncheckedIOException | SecurityException failure) {
			return false;
		}
	}

	/**
	 * Reads the classpath resource as UTF-8, turning a missing or unreadable resource into
	 * IllegalStateException.
	 */
	public static String bundledJson() {
		try (InputStream input = FirstInstallDefaults.class.getResourceAsStream("/assets/skylume/data/first-install-settings.json")) {
			if (input == null) {
				throw new IllegalStateException("Missing first-install settings");
			}
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException failure) {
			throw new IllegalStateException("Cannot read first-install settings", failure);
		}
	}
}
