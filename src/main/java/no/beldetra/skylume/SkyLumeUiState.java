package no.beldetra.skylume;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Path;

import no.beldetra.skylume.config.SafeJsonConfigIO;
import no.beldetra.skylume.config.UiState;

/**
 * Remembers small bits of screen state (search text, page, tab) between openings and restarts in
 * ui-state.json. The file is read on first use and written whenever a value actually changes.
 */
public final class SkyLumeUiState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * There is no legacy name, so no file is moved.
     */
    private static final Path FILE = SkyLumeConfigFiles.file("ui-state.json", null);
    /**
     * Null until first use, then loaded once.
     */
    private static UiState state;

    private SkyLumeUiState() {
    }

    public static String text(String key, String fallback) {
        return state().text(key, fallback);
    }

    /** Missing or unreadable values give the fallback; stored numbers are kept in 0..1,000,000. */
    public static int number(String key, int fallback) {
        return state().number(key, fallback);
    }

    public static void put(String key, String value) {
        // Saved only when put reports a change, so storing the same value again does not write the
        // file.
        if (state().put(key, value)) {
            save();
        }
    }

    public static void put(String key, int value) {
        put(key, Integer.toString(value));
    }

    private static UiState state() {
        if (state == null) {
            // An unreadable file gives a new UiState. Either way the value is normalized before
            // use.
            state = SafeJsonConfigIO.load(FILE, json -> GSON.fromJson(json, UiState.class), UiState::new)
                    .value().normalized();
        }
        return state;
    }

    private static void save() {
        try {
            // The JSON is parsed again before writing, and only output that yields a state is
            // accepted.
            SafeJsonConfigIO.save(FILE, GSON.toJson(state), json -> GSON.fromJson(json, UiState.class) != null);
        } catch (IOException exception) {
            // A failed save is only logged; the value in memory is kept.
            SkyLumeClient.LOGGER.warn("Could not save SkyLume screen state", exception);
        }
    }
}
