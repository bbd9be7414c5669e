/*
 * Runs every SkyLume key mapping, every /sl and /skylume subcommand and every button on the config
 * screen through the console host, and collects the screen and HUD output the host reports. The
 * test then fails if any collected line still looks like an untranslated skylume key or starts
 * with [host]. Keys and buttons can change settings, so the settings file is snapshotted first,
 * then written back and reloaded afterwards. The screen is closed between steps so each action
 * starts with no screen open.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.gui.YACLScreen;
import host.Launcher;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/**
 * The whole mod from the start: every SkyLume key, every /sl subcommand (tree and raw fallback)
 * and every config "Open" button shows its screen, HUD notice or message in English.
 */
class StartSweepTest {
    /**
     * Arguments appended to both roots; the empty entry stands for the bare root, which strip
     * turns from "/sl " into "/sl". Malformed and unknown entries such as "w nonsense" and "xyz"
     * are included so their replies are checked too.
     */
    private static final List<String> SUBCOMMANDS = List.of("", "config", "gui", "commands", "aliases", "quick-access",
            "quickaccess", "storage", "party", "carry", "replies", "chat-search", "chatsearch", "chat-actions Alex", "w",
            "w here Home", "w 1 2 3", "w shared 1 2 3 Alex", "w nonsense", "w clear", "calculator", "calc", "sb", "xyz");

    @Test
    void everyKeyCommandAndConfigButtonShowsNoRawTranslationKey() throws IOException {
        Path settings = FabricLoader.getInstance().getConfigDir().resolve("skylume/settings.json");
        // Saving first makes the file match the loaded settings, so the snapshot read next is what
        // the finally block restores.
        SkyLumeSettings.save();
        String saved = Files.readString(settings);
        List<String> shown = new ArrayList<>();
        try {
            Minecraft.getInstance().setScreen(null);
            // Leaving and rejoining a world gives the keys and commands a connected player to act
            // on.
            Launcher.play("leave", "join", "world");
            for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
                if (mapping.getName().startsWith("key.skylume.")) {
                    // substring(12) drops the "key.skylume." prefix, so
                    // "key.skylume.open_waypoints" is played as "key open_waypoints".
                    shown.addAll(Launcher.play("key " + mapping.getName().substring(12), "screen", "hud"));
                    Minecraft.getInstance().setScreen(null);
                }
            }
            for (String root : List.of("/sl", "/skylume")) {
                for (String subcommand : SUBCOMMANDS) {
                    shown.addAll(Launcher.play((root + " " + subcommand).strip(), "screen", "hud"));
                    Minecraft.getInstance().setScreen(null);
                }
            }
            YACLScreen config = openConfig();
            // The option list is read from whichever config screen is current, because each button
            // replaces the screen and a new one is opened after it; this relies on the reopened
            // screen listing the same options in the same order.
            for (int index = 0; index < config.config.options().count(); index++) {
                if (config.config.options().toList().get(index) instanceof ButtonOption button) {
                    button.action().accept(config, button);
                    // The button's name is the failure message, so an Open button that leaves no
                    // screen open is reported by name.
                    assertNotNull(Minecraft.getInstance().screen, button.name().getString());
                    shown.addAll(Launcher.play("screen"));
                    config = openConfig();
                }
            }
        } finally {
            Minecraft.getInstance().setScreen(null);
            // Writing the snapshot back and reloading undoes any setting the sweep toggled, even
            // when an assertion inside the try fails.
            Files.writeString(settings, saved);
            SkyLumeSettings.load();
        }
        // The pattern matches text such as skylume.section.key, with at least two dotted parts
        // after skylume, unless skylume directly follows a letter, digit, underscore or slash; the
        // expected empty list means no line matched either check.
        assertEquals(List.of(), shown.stream().filter(line -> line.matches(".*(?<![\\w/])skylume\\.[a-z_]+\\.[a-z_.]+.*")
                || line.startsWith("[host]")).toList());
    }

    /**
     * Assumes a bare /sl from a closed screen opens the YACL config screen, and casts to it.
     */
    private static YACLScreen openConfig() {
        Minecraft.getInstance().setScreen(null);
        Launcher.play("/sl");
        return (YACLScreen) Minecraft.getInstance().screen;
    }
}
