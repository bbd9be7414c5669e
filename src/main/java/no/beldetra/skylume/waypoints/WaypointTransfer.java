/*
 * Converts waypoint stores to and from clipboard text. The native format is the NATIVE header, a
 * newline, then base64 gzip JSON of the whole store. Other exports build a grouped SKYBLOCKER
 * array or a flat point array. read picks a parser from the text's prefix or its leading bracket,
 * then runs shared post-processing: validation, name-length checks, fresh ids, rewritten group
 * references, reset route progress and renumbered route order. Every format builder adds points
 * through point(). Size and nesting limits are checked in read, unpack and parse before Gson runs,
 * and append merges a finished import through the service.
 */
package no.beldetra.skylume.waypoints;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class WaypointTransfer {
    /**
     * exportNative puts a newline after this header. read strips the text and unpack removes all
     * whitespace, so the newline is never part of the decoded payload.
     */
    public static final String NATIVE = "SKYLUME-WAYPOINTS-2";
    public static final String SKYBLOCKER = "[Skyblocker-Waypoint-Data-V1]";
    private static final String OLD_SKYBLOCKER = "[Skyblocker::OrderedWaypoints::v1]";
    /**
     * read first checks only the bare tag, so data with any other version suffix gets a specific
     * "only V1" error instead of the generic one.
     */
    private static final String SKYTILS = "<Skytils-Waypoint-Data>(V1):";
    private static final Gson GSON = new Gson();
    /**
     * MAX_TEXT limits the raw clipboard length in chars. MAX_JSON limits decompressed bytes in
     * unpack and JSON chars in parse.
     */
    private static final int MAX_TEXT = 2 * 1024 * 1024;
    private static final int MAX_JSON = 4 * 1024 * 1024;
    /**
     * Lazy prefix plus trailing digits: "Node12" splits into "Node" and "12". A name with no
     * trailing digits does not match.
     */
    private static final java.util.regex.Pattern NUMBER_SUFFIX =
            java.util.regex.Pattern.compile("^(.*?)(\\d+)$");

    private WaypointTransfer() {
    }

    /**
     * The store is validated, then history is cleared on the result of copy() rather than on the
     * caller's input.
     */
    public static String exportNative(WaypointStore input) {
        WaypointEdits.validate(input);
        WaypointStore store = input.copy();
        store.history = List.of();
        return NATIVE + '\n' + pack(GSON.toJson(store));
    }

    /**
     * True when any coordinate has a fractional part. exportSkyblocker floors coordinates, so 10.5
     * becomes 10 and -0.5 becomes -1.
     */
    public static boolean needsBlockRounding(WaypointStore store) {
        return store.waypoints.stream().anyMatch(w -> w.x != Math.floor(w.x)
                || w.y != Math.floor(w.y) || w.z != Math.floor(w.z));
    }

    /**
     * Waypoints whose groupId matches no group are put into synthetic groups, one per island,
     * render style and through-walls combination. These synthetic groups are exported next to the
     * real ones.
     */
    public static String exportSkyblocker(WaypointStore store, String defaultIsland) {
        WaypointEdits.validate(store);
        JsonArray output = new JsonArray();
        // Synthetic groups are appended to this local list, so store.groups itself is not
        // extended.
        var groups = new ArrayList<WaypointGroup>(store.groups);
        var members = new java.util.HashMap<String, List<Waypoint>>();
        var standaloneGroups = new java.util.LinkedHashMap<String, WaypointGroup>();
        for (Waypoint point : store.waypoints) {
            String groupId = point.groupId;
            if (store.groups.stream().noneMatch(g -> g.id.equals(point.groupId))) {
                String island = point.island.isBlank() ? defaultIsland : point.island;
                // With no explicit style, a beacon point maps to WAYPOINT and any other point to
                // OUTLINE.
                WaypointRenderStyle style = point.renderStyle == null
                        ? (point.beacon ? WaypointRenderStyle.WAYPOINT : WaypointRenderStyle.OUTLINE)
                        : point.renderStyle;
                // For example, island "a", OUTLINE and false give "a:OUTLINE:false". Points
                // differing in any of the three parts get separate groups.
                String key = island + ':' + style + ':' + point.throughWalls;
                // The insertion-ordered map creates each synthetic group once, and adds it to
                // groups in the order its first point appears.
                var group = standaloneGroups.computeIfAbsent(key, ignored -> {
                    var created = new WaypointGroup("Ungrouped — " +
                            WaypointIslands.name(island), false);
                    created.island = island;
                    created.renderStyle = style;
                    created.renderThroughWalls = point.throughWalls;
                    groups.add(created);
                    return created;
                });
                // Only the local key changes. point.groupId is left as it was.
                groupId = group.id;
            }
            members.computeIfAbsent(groupId,
                    ignored -> new ArrayList<>()).add(point);
        }
        // Counted after synthetic groups are added, so 60 real groups plus 5 synthetic ones give
        // 65 and this throws.
        if (groups.size() > 64)
            throw new IllegalArgumentException(
                    "Skyblocker export needs more than 64 groups to preserve "
                            + "island/style settings. Select fewer groups or use "
                            + "SkyLume V2.");
        for (WaypointGroup group : groups) {
            JsonObject item = new JsonObject();
            item.addProperty("name", group.name);
            // A group with a blank island falls back to defaultIsland. If that is also null or
            // blank, the export stops.
            String island = group.island.isBlank() ? defaultIsland : group.island;
            if (island == null || island.isBlank())
                throw new IllegalArgumentException(
                        "Choose an island before exporting to Skyblocker.");
            item.addProperty("island", island);
            item.addProperty("ordered", group.route);
            item.addProperty("renderThroughWalls", group.renderThroughWalls);
            // The enum name is lowercased, for example OUTLINE becomes "outline". modern()
            // uppercases it back when reading.
            item.addProperty("waypointType",
                    group.renderStyle.name().toLowerCase(Locale.ROOT));
            JsonArray points = new JsonArray();
            // A group with no members is still exported, with an empty waypoints array.
            for (Waypoint w : sorted(members.getOrDefault(group.id, List.of()))) {
                JsonObject point = new JsonObject();
                JsonArray pos = new JsonArray();
                // Each coordinate is floored before the int cast, so negative fractions round down
                // instead of toward zero.
                pos.add((int) Math.floor(w.x));
                pos.add((int) Math.floor(w.y));
                pos.add((int) Math.floor(w.z));
                point.add("pos", pos);
                point.addProperty("name", w.name);
                // A point renders only if both it and its group are visible.
                point.addProperty("shouldRender", w.visible && group.visible);
                JsonArray rgb = new JsonArray();
                // color is packed ARGB. For 0x80FF8000 this gives r 1.0, g 128/255 ≈ 0.502 and b
                // 0.0. The unsigned shift below keeps alpha at 128/255 instead of going negative.
                rgb.add(((w.color >> 16) & 255) / 255.0f);
                rgb.add(((w.color >> 8) & 255) / 255.0f);
                rgb.add((w.color & 255) / 255.0f);
                point.add("colorComponents", rgb);
                point.addProperty("alpha", (w.color >>> 24) / 255.0f);
                points.add(point);
            }
            item.add("waypoints", points);
            output.add(item);
        }
        // Unlike the native format, no newline separates the prefix from the payload.
        return SKYBLOCKER + pack(GSON.toJson(output));
    }

    /**
     * now stamps createdAt and updatedAt. overrideIsland forces defaultIsland onto every group and
     * waypoint. naturalSort reorders each group by name before route numbers are reassigned.
     */
    public static WaypointStore read(String text, long now, String defaultIsland,
                                     boolean overrideIsland, boolean naturalSort) {
        if (text == null || text.isBlank()) throw new IllegalArgumentException("The clipboard is empty.");
        // The limit is checked before strip, so surrounding whitespace counts toward it.
        if (text.length() > MAX_TEXT) throw new IllegalArgumentException("Waypoint text exceeds 2 MiB.");
        text = text.strip();
        // Everything below runs inside this try. IllegalArgumentException passes through with its
        // message, and other runtime failures from Gson or missing keys are wrapped.
        try {
        WaypointStore store;
        if (text.startsWith(NATIVE)) {
            // NATIVE and both SKYBLOCKER payloads must be gzip. Skytils payloads may be plain
            // base64 JSON.
            store = GSON.fromJson(parse(unpack(text.substring(NATIVE.length()), true)), WaypointStore.class);
        } else if (text.startsWith(SKYBLOCKER)) {
            store = modern(parse(unpack(text.substring(SKYBLOCKER.length()), true)).getAsJsonArray());
        } else if (text.startsWith(OLD_SKYBLOCKER)) {
            store = legacySkyblocker(parse(unpack(text.substring(OLD_SKYBLOCKER.length()), true)).getAsJsonObject(),
                    defaultIsland);
        } else if (text.startsWith("<Skytils-Waypoint-Data>")) {
            if (!text.startsWith(SKYTILS)) throw new IllegalArgumentException("Only Skytils V1 is supported.");
            store = skytils(parse(unpack(text.substring(SKYTILS.length()), false)), defaultIsland);
        } else if (text.startsWith(WaypointImportExport.HEADER)) {
            // The legacy text format is line-based and skips the base64 and JSON path entirely.
            store = legacySkyLume(text, now);
        } else if (text.startsWith("{") || text.startsWith("[")) {
            JsonElement json = parse(text);
            if (json.isJsonObject() && json.getAsJsonObject().has("categories"))
                store = skytils(json, defaultIsland);
            else if (json.isJsonArray())
                store = isSkytilsArray(json.getAsJsonArray())
                        ? skytils(json, defaultIsland)
                        : coleweight(json.getAsJsonArray(), defaultIsland);
            else throw new IllegalArgumentException(
                    "Unknown waypoint JSON. Expected Skytils categories or a "
                            + "Coleweight/Snoopy point array.");
        } else {
            // Last resort: the whole text is treated as base64 Skytils data. Any failure here is
            // replaced by one generic message.
            try {
                store = skytils(parse(unpack(text, false)), defaultIsland);
            } catch (RuntimeException ignored) {
                throw new IllegalArgumentException(
                        "Unrecognized format. Use SkyLume, Skyblocker, Skytils V1 "
                                + "or Coleweight/Snoopy data.");
            }
        }
        WaypointEdits.validate(store);
        if (store == null) throw new IllegalArgumentException("No waypoint data found.");
        // Name lengths are checked before normalize runs, so overlong names are rejected rather
        // than altered.
        for (WaypointGroup group : store.groups) {
            if (group.name != null && group.name.length() > 80)
                throw new IllegalArgumentException(
                        "Group names may contain at most 80 characters."
                );
        }
        for (Waypoint point : store.waypoints) {
            if (point.name != null && point.name.length() > Waypoint.MAX_NAME)
                throw new IllegalArgumentException(
                        "Waypoint names may contain at most 80 characters."
                );
        }
        // Maps each incoming group id to a fresh UUID. Waypoints whose old groupId has no entry
        // become ungrouped with "". If two groups share an old id, the later mapping wins.
        var ids = new java.util.HashMap<String, String>();
        for (WaypointGroup group : store.groups) {
            String old = group.id;
            group.id = UUID.randomUUID().toString();
            ids.put(old, group.id);
            group.normalize();
            // Route progress is reset so an imported route starts at its first point.
            group.activeRouteIndex = 0;
            group.routeCompleted = false;
            // "unknown" is the island that modern() assigns when none is given. requireIsland
            // throws when no default is available.
            if (overrideIsland || group.island.equals("unknown")) {
                group.island = requireIsland(defaultIsland);
                group.zoneKey = "";
            }
        }
        // Every imported waypoint gets a new id, IMPORT source, both timestamps set to now, and a
        // cleared fingerprint.
        for (Waypoint w : store.waypoints) {
            w.id = UUID.randomUUID().toString();
            w.source = WaypointSource.IMPORT;
            w.groupId = ids.getOrDefault(w.groupId, "");
            w.createdAt = now;
            w.updatedAt = now;
            w.fingerprint = "";
            // Without overrideIsland, each waypoint keeps its parsed island even when its group's
            // island was replaced above.
            if (overrideIsland) {
                w.island = requireIsland(defaultIsland);
                w.zoneKey = "";
            }
            w.normalize();
        }
        // For each group, points are ordered by routeOrder with negatives last, optionally
        // re-sorted by name, then renumbered 0..n-1. Ungrouped points with groupId "" are not
        // renumbered.
        for (WaypointGroup group : store.groups) {
            List<Waypoint> points = sorted(store.waypoints.stream().filter(w
                    -> w.groupId.equals(group.id)).toList());
            // Non-native imports containing any path node have looping turned off. Native imports
            // keep their loopRoute value.
            if (!text.startsWith(NATIVE) && points.stream().anyMatch(Waypoint::isPathNode))
                group.loopRoute = false;
            // List.sort is stable, so names that compare equal keep their routeOrder order.
            if (naturalSort) points.sort((a, b) -> naturalCompare(a.name, b.name));
            for (int i = 0; i < points.size(); i++) points.get(i).routeOrder = i;
        }
        store.history = List.of();
        store.version = 2;
        return store;
        } catch (IllegalArgumentException exception) {
            throw exception;
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException(
                    "Invalid waypoint data: " + exception.getMessage(), exception);
        }
    }

    /**
     * The draft gets new lists holding the current entries plus the imported ones. The base lists
     * are not modified, and commitEdit receives both base and draft. Fresh ids come from read, not
     * from this method.
     */
    public static void append(WaypointService service, WaypointStore imported) {
        WaypointStore base = service.exportStore();
        WaypointStore draft = base.copy();
        draft.waypoints = new ArrayList<>(draft.waypoints);
        draft.waypoints.addAll(imported.waypoints);
        draft.groups = new ArrayList<>(draft.groups);
        draft.groups.addAll(imported.groups);
        service.commitEdit(base, draft);
    }

    /**
     * Each array element is one group object. A missing "waypoints" or "pos" array leads to a
     * NullPointerException, which read wraps.
     */
    private static WaypointStore modern(JsonArray array) {
        WaypointStore store = new WaypointStore();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            WaypointGroup group = new WaypointGroup(string(object, "name", "Group"),
                    bool(object, "ordered", false));
            group.island = string(object, "island", "unknown");
            // Through-walls rendering defaults to true when the key is absent.
            group.renderThroughWalls = bool(object, "renderThroughWalls", true);
            // An unknown waypointType makes valueOf throw IllegalArgumentException, which read
            // passes on unchanged.
            group.renderStyle = WaypointRenderStyle.valueOf(
                string(object, "waypointType", "WAYPOINT").toUpperCase(Locale.ROOT)
            );
            store.groups.add(group);
            JsonArray points = object.getAsJsonArray("waypoints");
            for (JsonElement entry : points) {
                JsonObject p = entry.getAsJsonObject();
                JsonArray pos = p.getAsJsonArray("pos");
                // Positions must have exactly three entries in this format.
                if (pos.size() != 3)
                    throw new IllegalArgumentException("A position must have three coordinates.");
                Waypoint w = point(store, group, p, pos.get(0).getAsDouble(),
                        pos.get(1).getAsDouble(), pos.get(2).getAsDouble());
                // Visibility and color are set after point(), replacing its default color.
                w.visible = bool(p, "shouldRender", true);
                w.color = modernColor(p);
            }
        }
        return store;
    }

    /**
     * The root object maps a key to each group. The key becomes the name when "name" is absent.
     * Every group is an ordered route, and the island must come from the caller because this
     * format carries none.
     */
    private static WaypointStore legacySkyblocker(JsonObject root, String island) {
        WaypointStore store = new WaypointStore();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            JsonObject object = entry.getValue().getAsJsonObject();
            WaypointGroup group = new WaypointGroup(string(object, "name", entry.getKey()), true);
            group.visible = bool(object, "enabled", true);
            group.island = requireIsland(island);
            store.groups.add(group);
            for (JsonElement element : object.getAsJsonArray("waypoints")) {
                JsonObject p = element.getAsJsonObject();
                // No size check here: extra coordinates are ignored, and fewer than three raise
                // IndexOutOfBoundsException, which read wraps.
                JsonArray pos = p.getAsJsonArray("pos");
                Waypoint w = point(store, group, p, pos.get(0).getAsDouble(), pos.get(1).getAsDouble(),
                        pos.get(2).getAsDouble());
                w.color = modernColor(p);
            }
        }
        return store;
    }

    /**
     * Accepts either an object with a "categories" array or a flat point array. A flat array is
     * bucketed by each point's "island", falling back to the island argument, and each bucket
     * becomes one category with a fixed name.
     */
    private static WaypointStore skytils(JsonElement root, String island) {
        JsonArray categories;
        if (root.isJsonArray()) {
            categories = new JsonArray();
            Map<String, JsonArray> byIsland = new java.util.LinkedHashMap<>();
            for (JsonElement point : root.getAsJsonArray()) {
                String scope = string(point.getAsJsonObject(), "island", island);
                byIsland.computeIfAbsent(scope, ignored -> new JsonArray()).add(point);
            }
            for (Map.Entry<String, JsonArray> entry : byIsland.entrySet()) {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("name", "Skytils route");
                wrapper.addProperty("island", entry.getKey());
                wrapper.add("waypoints", entry.getValue());
                categories.add(wrapper);
            }
        } else {
            categories = root.getAsJsonObject().getAsJsonArray("categories");
        }
        WaypointStore store = new WaypointStore();
        for (JsonElement entry : categories) {
            JsonObject object = entry.getAsJsonObject();
            WaypointGroup group = new WaypointGroup(string(object, "name", "Skytils import"), false);
            // Groups built from a flat array become looping routes. Category groups are plain
            // groups.
            if (root.isJsonArray()) {
                group.route = true;
                group.loopRoute = true;
            }
            group.island = string(object, "island", island);
            // A blank or "unknown" island is replaced by the required default.
            if (group.island.isBlank() || group.island.equals("unknown")) group.island = requireIsland(island);
            store.groups.add(group);
            for (JsonElement e : object.getAsJsonArray("waypoints")) {
                JsonObject p = e.getAsJsonObject();
                Waypoint w = point(store, group, p, number(p, "x"), number(p, "y"), number(p, "z"));
                // Missing color gets a default with alpha byte FF. A value whose alpha byte is 0
                // is made opaque, so 0x00FF0000 becomes 0xFFFF0000.
                w.color = p.has("color") ? p.get("color").getAsInt() : 0xFF00FF00;
                if ((w.color >>> 24) == 0) w.color |= 0xFF000000;
                w.visible = bool(p, "enabled", true);
            }
        }
        return store;
    }

    /**
     * True when at least one object has name, color, enabled or island, and no object has r, g, b
     * or options. [{"x":1,"y":2,"z":3,"name":"A"}] passes. Adding "r":1 to any point, or giving
     * only coordinates, sends the array to coleweight.
     */
    private static boolean isSkytilsArray(JsonArray points) {
        return points.asList().stream().filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .anyMatch(p -> p.has("name") || p.has("color")
                        || p.has("enabled") || p.has("island"))
                && points.asList().stream().filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .noneMatch(p -> p.has("r") || p.has("g") || p.has("b")
                        || p.has("options"));
    }

    /**
     * Requires exactly one group but iterates all of store.waypoints. Coordinates stay unrounded,
     * channels are written as 0–1 doubles, alpha is dropped, and the name sits under "options".
     */
    public static String exportColeweight(WaypointStore store) {
        WaypointEdits.validate(store);
        if (store.groups.size() != 1)
            throw new IllegalArgumentException("Select exactly one route for Coleweight export.");
        JsonArray array = new JsonArray();
        for (Waypoint w : sorted(store.waypoints)) {
            JsonObject p = new JsonObject();
            JsonObject options = new JsonObject();
            p.addProperty("x", w.x);
            p.addProperty("y", w.y);
            p.addProperty("z", w.z);
            p.addProperty("r", ((w.color >> 16) & 255) / 255.0);
            p.addProperty("g", ((w.color >> 8) & 255) / 255.0);
            p.addProperty("b", (w.color & 255) / 255.0);
            options.addProperty("name", w.name);
            p.add("options", options);
            array.add(p);
        }
        return GSON.toJson(array);
    }

    /**
     * Builds a single route group. A point's name comes from its "options" object when present,
     * otherwise from the point itself.
     */
    private static WaypointStore coleweight(JsonArray array, String island) {
        WaypointStore store = new WaypointStore();
        WaypointGroup group = new WaypointGroup("Imported route", true);
        group.island = requireIsland(island);
        store.groups.add(group);
        for (JsonElement entry : array) {
            JsonObject p = entry.getAsJsonObject();
            Waypoint w = point(store, group, p.has("options") ? p.getAsJsonObject("options") : p,
                    number(p, "x"), number(p, "y"), number(p, "z"));
            // If any channel exceeds 1.0, all channels are read as 0–255 bytes. For r=255 and
            // g=128, bytes is true, giving 1.0 and about 0.502, which unit turns back into 255 and
            // 128.
            boolean bytes = Stream.of("r", "g", "b")
                    .anyMatch(k -> p.has(k) && p.get(k).getAsDouble() > 1.0);
            // Shifts bind tighter than |, so each channel lands in its own byte. Alpha is fixed at
            // 0x80, and missing channels default to r=0, g=1, b=0.
            w.color = 0x80000000 | coleweightChannel(p, "r", 0, bytes) << 16 |
                    coleweightChannel(p, "g", 1, bytes) << 8 |
                    coleweightChannel(p, "b", 0, bytes);
        }
        return store;
    }

    private static WaypointStore legacySkyLume(String text, long now) {
        // The first line is the header and is skipped by the loop.
        String[] lines = text.split("\\R");
        // The count includes the header, so at most 4096 waypoint lines are accepted.
        if (Arrays.stream(lines).filter(s -> !s.isBlank()).count() > 4097)
            throw new IllegalArgumentException("Too many waypoints.");
        WaypointStore store = new WaypointStore();
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].isBlank()) continue;
            var parsed = WaypointImportExport.importText(lines[i], now);
            if (parsed.size() != 1)
                throw new IllegalArgumentException("Invalid legacy waypoint on line " + (i + 1));
            store.waypoints.add(parsed.getFirst());
        }
        // Groups are rebuilt from the ids referenced by waypoints, keeping those ids so references
        // line up. read later swaps them for UUIDs.
        Map<String, WaypointGroup> groups = new java.util.LinkedHashMap<>();
        for (Waypoint w : store.waypoints) {
            if (w.groupId.isBlank()) continue;
            WaypointGroup group = groups.computeIfAbsent(w.groupId, id -> {
                WaypointGroup g = new WaypointGroup("Imported " + id, false);
                g.id = id;
                return g;
            });
            // A group becomes a looping route when any member has a non-negative routeOrder.
            if (w.routeOrder >= 0) {
                group.route = true;
                group.loopRoute = true;
            }
        }
        store.groups.addAll(groups.values());
        return store;
    }

    private static Waypoint point(WaypointStore store, WaypointGroup group, JsonObject p,
                                  double x, double y, double z) {
        Waypoint w = new Waypoint();
        // The fallback name uses the count before adding, so the third point becomes "Waypoint 3".
        w.name = p.has("name") ? componentText(p.get("name")) : "Waypoint " + (store.waypoints.size() + 1);
        w.x = x;
        w.y = y;
        w.z = z;
        w.groupId = group.id;
        // routeOrder is the index across the whole store, not per group. read renumbers each group
        // afterwards, so only the relative order matters.
        w.routeOrder = store.waypoints.size();
        // The default color has alpha byte 0x80.
        w.color = 0x8000FF00;
        // An explicit JSON null leaves pathNode at its default.
        if (p.has("pathNode") && !p.get("pathNode").isJsonNull())
            w.pathNode = p.get("pathNode").getAsBoolean();
        store.waypoints.add(w);
        return w;
    }

    /**
     * Flattens a text component into plain text: primitives as strings, arrays concatenated,
     * objects as "text" plus their "extra". {"text":"A","extra":[{"text":"B"}]} gives "AB". An
     * object without "text" contributes "Waypoint".
     */
    private static String componentText(JsonElement element) {
        if (element.isJsonPrimitive()) return element.getAsString();
        if (element.isJsonArray()) {
            StringBuilder out = new StringBuilder();
            for (JsonElement e : element.getAsJsonArray()) out.append(componentText(e));
            return out.toString();
        }
        JsonObject object = element.getAsJsonObject();
        String value = string(object, "text", "Waypoint");
        if (object.has("extra")) value += componentText(object.get("extra"));
        return value;
    }

    /**
     * Missing colorComponents gives the default. Alpha defaults to 0.5, which rounds from 127.5 to
     * 128. Components [1, 0.5, 0] with alpha 1 give 0xFFFF8000. Shifting 255 by 24 makes a
     * negative int, but the bit pattern is correct.
     */
    private static int modernColor(JsonObject p) {
        if (!p.has("colorComponents")) return 0x8000FF00;
        JsonArray rgb = p.getAsJsonArray("colorComponents");
        if (rgb.size() != 3) throw new IllegalArgumentException("Invalid RGB color.");
        return unit(p.has("alpha") ? p.get("alpha").getAsDouble() : 0.5) << 24
                | unit(rgb.get(0).getAsDouble()) << 16 | unit(rgb.get(1).getAsDouble()) << 8
                | unit(rgb.get(2).getAsDouble());
    }

    /**
     * Rejects NaN, infinities and values outside 0–1. 0.2 maps to round(51.0) = 51.
     */
    private static int unit(double value) {
        if (!Double.isFinite(value) || value < 0 || value > 1)
            throw new IllegalArgumentException("Color components must be between 0 and 1.");
        return (int) Math.round(value * 255);
    }

    private static int coleweightChannel(JsonObject p, String key, double fallback,
                                         boolean bytes) {
        // The fallback is already on the 0–1 scale and is not divided by 255.
        double value = p.has(key)
                ? p.get(key).getAsDouble() / (bytes ? 255.0 : 1.0) : fallback;
        return unit(value);
    }

    /**
     * A missing key makes p.get return null, and the resulting NullPointerException is wrapped by
     * read.
     */
    private static double number(JsonObject p, String key) { return p.get(key).getAsDouble(); }
    /**
     * Missing keys and JSON null give the fallback. A number is converted to text, so 5 becomes
     * "5".
     */
    private static String string(JsonObject p, String key, String fallback) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : fallback;
    }
    /**
     * Unlike string(), an explicit JSON null is not treated as missing and throws on getAsBoolean.
     */
    private static boolean bool(JsonObject p, String key, boolean fallback) {
        return p.has(key) ? p.get(key).getAsBoolean() : fallback;
    }

    private static String requireIsland(String island) {
        if (island != null && !island.isBlank()) return island;
        throw new IllegalArgumentException("Choose the destination island for this format.");
    }

    /**
     * Returns a sorted copy. Negative routeOrder counts as Integer.MAX_VALUE, so unordered points
     * go last, and the stable sort keeps input order among ties.
     */
    private static List<Waypoint> sorted(List<Waypoint> list) {
        var result = new ArrayList<>(list);
        result.sort(Comparator.comparingInt(w -> w.routeOrder < 0 ? Integer.MAX_VALUE : w.routeOrder));
        return result;
    }

    /**
     * "Node9" sorts before "Node10" because the prefixes match ignoring case and 9 < 10, whereas
     * plain comparison puts "Node10" first. BigInteger handles digit runs of any length, and
     * "Node010" equals "Node10". Otherwise names compare case-insensitively.
     */
    static int naturalCompare(String a, String b) {
        var left = NUMBER_SUFFIX.matcher(a);
        var right = NUMBER_SUFFIX.matcher(b);
        if (left.matches() && right.matches()
                && left.group(1).equalsIgnoreCase(right.group(1)))
            return new java.math.BigInteger(left.group(2))
                    .compareTo(new java.math.BigInteger(right.group(2)));
        return a.compareToIgnoreCase(b);
    }

    private static String pack(String json) {
        try {
            var output = new ByteArrayOutputStream();
            // The gzip stream must be closed before toByteArray so its trailer is written. Reading
            // the buffer earlier would give truncated data.
            try (var gzip = new GZIPOutputStream(output)) {
                gzip.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(output.toByteArray());
        } catch (IOException exception) {
            throw new IllegalArgumentException("Could not encode waypoints.", exception);
        }
    }

    private static String unpack(String text, boolean requireGzip) {
        try {
            // All whitespace is removed before decoding, so payloads split across lines still
            // decode. Invalid base64 raises IllegalArgumentException directly.
            byte[] bytes = Base64.getDecoder().decode(text.replaceAll("\\s+", ""));
            // Tests for the gzip magic bytes. Without them and when gzip is optional, the bytes
            // are read as plain UTF-8.
            boolean gzip = bytes.length > 1 && (bytes[0] & 0xFF) == 0x1F
                    && (bytes[1] & 0xFF) == 0x8B;
            if (requireGzip && !gzip) throw new IllegalArgumentException("Expected GZIP-compressed waypoint data.");
            try (InputStream input = gzip
                    ? new GZIPInputStream(new ByteArrayInputStream(bytes))
                    : new ByteArrayInputStream(bytes)) {
                // Reading one byte past the limit shows the data is too large without inflating
                // the rest.
                byte[] json = input.readNBytes(MAX_JSON + 1);
                if (json.length > MAX_JSON) throw new IllegalArgumentException("Expanded waypoint data exceeds 4 MiB.");
                return new String(json, StandardCharsets.UTF_8);
            }
        } catch (IOException exception) {
            throw new IllegalArgumentException("Invalid compressed waypoint data.", exception);
        }
    }

    /**
     * Before Gson runs, counts bracket nesting outside string literals and rejects depth above 32,
     * so 33 nested "[" fail at the 33rd. Backslash escapes inside strings skip the next char, so
     * \" does not end the string.
     */
    private static JsonElement parse(String text) {
        if (text.length() > MAX_JSON)
            throw new IllegalArgumentException("Waypoint JSON is too large.");
        int depth = 0;
        boolean quoted = false;
        boolean escaped = false;
        for (char c : text.toCharArray()) {
            if (escaped) {
                escaped = false;
                continue;
            }
            if (quoted && c == '\\') {
                escaped = true;
                continue;
            }
            if (c == '"') quoted = !quoted;
            if (!quoted && (c == '[' || c == '{') && ++depth > 32)
                throw new IllegalArgumentException("Waypoint JSON is nested too deeply.");
            if (!quoted && (c == ']' || c == '}')) depth--;
        }
        return JsonParser.parseString(text);
    }
}
