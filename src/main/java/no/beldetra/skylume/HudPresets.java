/*
 * Stores up to 32 named HUD layout presets in a JSON config file and converts between presets and
 * the live widget layouts. The list is loaded lazily on first use into a static cache. put and
 * delete edit a copy of the cache, and the cache is replaced only after the file save succeeds.
 * capture reads each widget's current bounds and turns its position into a 0–1 fraction of the
 * free screen space. apply does the reverse at the current GUI-scaled screen size, so a preset
 * carries across resolutions.
 */
package no.beldetra.skylume;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import no.beldetra.skylume.config.SafeJsonConfigIO;
import no.beldetra.skylume.qol.HudPreset;

final class HudPresets {
    private static final Path FILE = SkyLumeConfigFiles.file("hud-presets.json", "skylume-hud-presets.json");
    private static final Gson JSON = new Gson();
    /**
     * Cached preset list, null until list() first loads it. Every mutator calls list() first so
     * the cache is never null when they read it.
     */
    private static List<HudPreset> presets;

    private HudPresets() {
    }

    static List<HudPreset> list() {
        if (presets == null) {
            // read is the parser and List::of supplies an empty list as the fallback. The result
            // is copied into a mutable ArrayList.
            presets = new ArrayList<>(SafeJsonConfigIO.load(FILE, HudPresets::read, List::of).value());
        }
        // Returns an immutable copy, so callers cannot change the cache behind save().
        return List.copyOf(presets);
    }

    private static List<HudPreset> read(String json) {
        HudPreset[] data = JSON.fromJson(json, HudPreset[].class);
        // JSON null yields a null array and is rejected in the same way as more than 32 entries.
        // Each remaining entry must pass HudPreset.validated.
        if (data == null || data.length > 32) {
            throw new IllegalArgumentException("Maximum 32 HUD presets.");
        }
        return Arrays.stream(data).map(HudPreset::validated).toList();
    }

    static void put(HudPreset preset, String replace) {
        list();
        preset.validated();
        // The name clash check ignores case but excludes the entry whose name matches replace
        // exactly. For example, renaming "Main" to "main" with replace "Main" is allowed, but
        // adding "main" with replace null is rejected.
        if (presets.stream().anyMatch(p -> p.name().equalsIgnoreCase(preset.name()) && !p.name().equals(replace)))
            throw new IllegalArgumentException("That preset name already exists.");
        List<HudPreset> next = new ArrayList<>(presets);
        next.removeIf(p -> p.name().equals(replace));
        // The limit is checked after the replaced entry is removed, so a full list of 32 still
        // accepts a replacement (32→31→32). A new name at 32 is rejected.
        if (next.size() >= 32) throw new IllegalArgumentException("Maximum 32 HUD presets.");
        next.add(preset);
        save(next);
    }

    static void delete(String name) {
        list();
        // Removes by exact, case-sensitive name. An unknown name still rewrites the file with an
        // unchanged list.
        save(presets.stream().filter(p -> !p.name().equals(name)).toList());
    }

    private static void save(List<HudPreset> next) {
        try {
            // The validator re-parses the serialized JSON with read. Any rule violation surfaces
            // as its exception, and otherwise it returns true.
            SafeJsonConfigIO.save(FILE, JSON.toJson(next), j -> {
                read(j);
                return true;
            });
            // Reached only if the save did not throw, so a failed write leaves the cached list as
            // it was.
            presets = new ArrayList<>(next);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save HUD presets: " + e.getMessage(), e);
        }
    }

    static HudPreset capture(String name) {
        Minecraft client = Minecraft.getInstance();
        int sw = client.getWindow().getGuiScaledWidth(), sh = client.getWindow().getGuiScaledHeight();
        Map<String, HudPreset.Entry> entries = new LinkedHashMap<>();
        for (HudWidgets.Widget widget : HudWidgets.Widget.values()) {
            SkyLumeSettings.WidgetLayout layout = HudWidgets.layout(widget);
            HudWidgets.Bounds bounds = HudWidgets.bounds(widget, true);
            String anchor = widget == HudWidgets.Widget.PARTY
                    ? SkyLumeSettings.get().partyHudAnchor
                    : widget == HudWidgets.Widget.CARRY ? SkyLumeSettings.get().carryHudAnchor : "TOP_LEFT";
            // Position is stored as a fraction of the space the widget can move in. For example,
            // with sw=400, width=100 and x=150, x becomes 150/300=0.5. The max(1, …) guard avoids
            // dividing by zero when the widget fills the axis. The automatic flag is true only for
            // ENDERLING when both layout x and y are -1.
            entries.put(widget.name(), new HudPreset.Entry(
                    Math.clamp(bounds.x() / (double) Math.max(1, sw - bounds.width()), 0.0, 1.0),
                    Math.clamp(bounds.y() / (double) Math.max(1, sh - bounds.height()), 0.0, 1.0),
                    layout.scale, layout.opacity, layout.showIcon,
                    anchor, widget == HudWidgets.Widget.ENDERLING && layout.x == -1 && layout.y == -1));
        }
        return new HudPreset(1, name.strip(), entries).validated();
    }

    static void apply(HudPreset preset) {
        preset.validated();
        Minecraft client = Minecraft.getInstance();
        int sw = client.getWindow().getGuiScaledWidth(), sh = client.getWindow().getGuiScaledHeight();
        preset.widgets().forEach((id, entry) -> {
            // valueOf throws IllegalArgumentException for an id that is not a current Widget name.
            HudWidgets.Widget widget = HudWidgets.Widget.valueOf(id);
            SkyLumeSettings.WidgetLayout layout = HudWidgets.layout(widget);
            layout.scale = widget == HudWidgets.Widget.ENDERLING
                    ? Math.min(2.0F, entry.scale())
                    : entry.scale();
            layout.opacity = entry.opacity();
            layout.showIcon = entry.showIcon();
            if (widget == HudWidgets.Widget.PARTY) SkyLumeSettings.get().partyHudAnchor = entry.anchor();
            if (widget == HudWidgets.Widget.CARRY) SkyLumeSettings.get().carryHudAnchor = entry.anchor();
            // Bounds are fetched only after scale and anchor have been written, so the size used
            // for placement comes from the new layout values.
            HudWidgets.Bounds bounds = HudWidgets.bounds(widget, true);

            // left/top turn the stored fractions back into pixels for the current screen and
            // widget size.
            HudWidgets.setEditorPosition(widget, entry.left(sw, bounds.width()),
                    entry.top(sh, bounds.height()), bounds.width(), bounds.height(), sw, sh);
            // This runs after setEditorPosition, so for an automatic ENDERLING the -1/-1 marker is
            // what remains in the layout.
            if (widget == HudWidgets.Widget.ENDERLING && entry.automatic()) {
                layout.x = -1;
                layout.y = -1;
            }
        });
    }
}
