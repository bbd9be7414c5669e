/*
 * Checks that the mod's settings survive a save and reload, recover from a corrupt file, migrate
 * an older settings file and are clamped to range when written. Each test starts from an emptied
 * skylume folder in the loader's config directory and a fresh load. It then drives SkyLumeSettings
 * through its static get, save and load calls, and reads the JSON file back with Gson where the
 * written form matters. The tests share that folder and the single settings object, so the cleanup
 * before each one is what keeps them independent.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Settings persistence through SkyLumeSettings and its files in the test config folder. */
class SkyLumeSettingsPersistenceTest {
    /**
     * Resolved once from the running loader, so every test reads and writes the same config
     * directory the mod itself uses.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    private static final Path FOLDER = CONFIG.resolve("skylume");
    private static final Path SETTINGS = FOLDER.resolve("settings.json");

    @BeforeEach
    void clean() throws IOException {
        // The older settings file sits beside the skylume folder, not inside it, so it is removed
        // on its own; this keeps a leftover one from being migrated in the next test.
        Files.deleteIfExists(CONFIG.resolve("oh-skyblock.json"));
        if (Files.exists(FOLDER)) {
            try (Stream<Path> files = Files.walk(FOLDER)) {
                // Reverse path order puts every file before the folder that holds it, since a
                // child path sorts after its parent, so each directory is already empty when it is
                // deleted; the folder itself goes last and is recreated below.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        Files.createDirectories(FOLDER);
        // Loading here leaves a settings file on disk, which legacyFileIsMigrated relies on when
        // it deletes that file.
        SkyLumeSettings.load();
    }

    @Test
    void changedValueIsKeptAfterRestart() {
        SkyLumeSettings.get().hudX = 42;
        SkyLumeSettings.save();
        // Changing the value after saving makes the assertion prove that 42 came back from the
        // file, not from the object still in memory.
        SkyLumeSettings.get().hudX = 7;

        SkyLumeSettings.load();

        assertEquals(42, SkyLumeSettings.get().hudX);
    }

    @Test
    void corruptFileIsRecoveredFromBackupAndKept() throws IOException {
        SkyLumeSettings.get().hudY = 11;
        SkyLumeSettings.save();
        SkyLumeSettings.get().hudY = 22;
        SkyLumeSettings.save();
        // Saving twice is what makes a backup exist; overwriting the main file with broken JSON
        // then forces load to fall back to it.
        Files.writeString(SETTINGS, "{ not json");

        SkyLumeSettings.load();

        // The backup holds the file as it was before the last save.
        assertEquals(11, SkyLumeSettings.get().hudY);
        // Load is expected to set the broken file aside under a name starting
        // settings.json.corrupt- rather than discard it.
        try (Stream<Path> files = Files.list(FOLDER)) {
            assertTrue(files.anyMatch(file -> file.getFileName().toString().startsWith("settings.json.corrupt-")));
        }
        // Reading the file again shows the recovered value was also written back as the new main
        // file.
        assertEquals(11, JsonParser.parseString(Files.readString(SETTINGS)).getAsJsonObject().get("hudY").getAsInt());
    }

    @Test
    void legacyFileIsMigrated() throws IOException {
        // Removing the new file leaves only the legacy one, which is the case in which migration
        // happens.
        Files.delete(SETTINGS);
        Files.writeString(CONFIG.resolve("oh-skyblock.json"), "{\"showPingWidget\": true}");

        // The same resolution SkyLumeSettings makes for its file when it is first loaded.
        SkyLumeConfigFiles.file("settings.json", "oh-skyblock.json");
        SkyLumeSettings.load();

        // The legacy file must be gone after migration and its showPingWidget value of true
        // carried into the settings.
        assertFalse(Files.exists(CONFIG.resolve("oh-skyblock.json")));
        assertTrue(SkyLumeSettings.get().showPingWidget);
    }

    @Test
    void outOfRangeValuesAreClampedOnSave() throws IOException {
        SkyLumeSettings.get().tooltipMovementSpeed = 500;
        SkyLumeSettings.get().chatPopupSoundVolume = -5;
        SkyLumeSettings.save();

        JsonObject saved = JsonParser.parseString(Files.readString(SETTINGS)).getAsJsonObject();
        // 500 is expected to come down to 40 and -5 to rise to 0, so both ends of the clamp are
        // pinned, along with the fact that it applies to the written file.
        assertEquals(40, saved.get("tooltipMovementSpeed").getAsInt());
        assertEquals(0, saved.get("chatPopupSoundVolume").getAsInt());
    }
}
