package no.beldetra.skylume.dungeon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Secret routes and their JSON forms. Route coordinates are block positions relative to the
 * room's marker (see DungeonRoomOrientation), so one route fits the room in every rotation.
 *
 * <p>SkyLume's own form: {@code {"version":1,"routes":[{"id","room","variant","author","source",
 * "steps":[{"path":[[x,y,z],...],"actions":[{"type":"etherwarp","at":[x,y,z]},...]}]}]}}.
 *
 * <p>The community secret-route form is read too: an object with one entry per room name, each
 * a list of steps with "locations" (the path), "etherwarps", "enderpearls", "mines", "tnts",
 * "interacts" and a "secret" of {"type","location"}.
 */
public final class DungeonRoutes {
    /**
     * Action types that end a step as its secret: a chest, lever or skull to use, an item to
     * pick up, a bat to kill, or the way out of the room.
     */
    public static final List<String> TARGET_TYPES = List.of("interact", "item", "bat", "exit");

    private DungeonRoutes() {
    }

    /** A set of routes as stored in the routes file. */
    public record Pack(int version, List<Route> routes) {
        public Pack {
            routes = List.copyOf(routes);
        }

        public static Pack empty() {
            return new Pack(1, List.of());
        }
    }

    /**
     * One way through a room. id is key(room) + "~" + key(variant); variant names the route
     * among the room's others, normally after its author.
     */
    public record Route(String id, String room, String variant, String author, String source, List<Step> steps) {
        public Route {
            steps = List.copyOf(steps);
        }
    }

    /**
     * The walk to one secret: the path points in order, and the actions on the way in path
     * order. The last action, if its type is one of TARGET_TYPES, is the step's secret.
     */
    public record Step(List<DungeonMap.Point> path, List<Action> actions) {
        public Step {
            path = List.copyOf(path);
            actions = List.copyOf(actions);
        }
    }

    /**
     * type is etherwarp (warp onto this block), pearl (throw an ender pearl from here), mine
     * (break this block), superboom (blow up this wall), use (flip this lever or button on the
     * way) or one of TARGET_TYPES.
     */
    public record Action(String type, DungeonMap.Point position) {
    }

    /**
     * Lower case with every run of other characters turned into one "_", trimmed of "_" at the
     * ends: "Double  Diamond!" gives "double_diamond". key(key(x)) equals key(x).
     */
    public static String key(String value) {
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    /** Maps every point of a room-relative step to world coordinates through the room's marker. */
    public static Step world(Step step, DungeonMap.Room room) {
        List<DungeonMap.Point> path = new ArrayList<>();
        for (DungeonMap.Point point : step.path()) path.add(room.rotation().world(point, room.anchorX(), room.anchorZ()));
        List<Action> actions = new ArrayList<>();
        for (Action action : step.actions()) {
            actions.add(new Action(action.type(), room.rotation().world(action.position(), room.anchorX(), room.anchorZ())));
        }
        return new Step(path, actions);
    }

    /**
     * Reads either form. Missing authors become fallbackAuthor (or "Unknown" when that is blank)
     * and missing sources become source. Throws a RuntimeException for anything else, including
     * a step with a malformed coordinate.
     */
    public static Pack decode(String json, String fallbackAuthor, String source) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        String author = fallbackAuthor == null || fallbackAuthor.isBlank() ? "Unknown" : fallbackAuthor.strip();
        List<Route> routes = new ArrayList<>();
        // The presence of a "routes" key decides which form is read. Every other top-level key is
        // otherwise taken as a room name.
        if (root.has("routes")) {
            for (JsonElement element : root.getAsJsonArray("routes")) {
                JsonObject object = element.getAsJsonObject();
                String room = object.get("room").getAsString();
                String routeAuthor = text(object, "author", author);
                // Variant falls back to the route's author, so a generated id is key(room) + "~" +
                // key(author).
                String variant = text(object, "variant", routeAuthor);
                List<Step> steps = new ArrayList<>();
                for (JsonElement stepElement : object.getAsJsonArray("steps")) {
                    JsonObject step = stepElement.getAsJsonObject();
                    List<Action> actions = new ArrayList<>();
                    // In SkyLume's form, "steps", "path", "actions", "type" and "at" are required.
                    // A missing one throws.
                    for (JsonElement action : step.getAsJsonArray("actions")) {
                        JsonObject value = action.getAsJsonObject();
                        actions.add(new Action(value.get("type").getAsString(), point(value.get("at"))));
                    }
                    steps.add(new Step(points(step.getAsJsonArray("path")), actions));
                }
                // A blank id is built from room and variant. For example, room "Double Diamond"
                // with variant "Main" gives "double_diamond~main". Two such routes with the same
                // room and variant get the same id.
                routes.add(route(text(object, "id", ""), room, variant, routeAuthor, text(object, "source", source), steps));
            }
            // Version defaults to 1 when absent.
            return new Pack(root.has("version") ? root.get("version").getAsInt() : 1, routes);
        }
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            List<Step> steps = new ArrayList<>();
            for (JsonElement stepElement : entry.getValue().getAsJsonArray()) steps.add(secretRoutesStep(stepElement.getAsJsonObject()));
            // Community routes always get a generated id, with the fallback author as both variant
            // and author.
            routes.add(route("", entry.getKey(), author, author, source, steps));
        }
        return new Pack(1, routes);
    }

    /** Writes SkyLume's form; whole numbers are written without a fraction. */
    public static String encode(Pack pack) {
        JsonObject root = new JsonObject();
        root.addProperty("version", pack.version());
        JsonArray routes = new JsonArray();
        for (Route route : pack.routes()) {
            JsonObject object = new JsonObject();
            object.addProperty("id", route.id());
            object.addProperty("room", route.room());
            object.addProperty("variant", route.variant());
            object.addProperty("author", route.author());
            object.addProperty("source", route.source());
            JsonArray steps = new JsonArray();
            for (Step step : route.steps()) {
                JsonObject value = new JsonObject();
                JsonArray path = new JsonArray();
                for (DungeonMap.Point point : step.path()) path.add(array(point));
                JsonArray actions = new JsonArray();
                for (Action action : step.actions()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", action.type());
                    item.add("at", array(action.position()));
                    actions.add(item);
                }
                value.add("path", path);
                value.add("actions", actions);
                steps.add(value);
            }
            object.add("steps", steps);
            routes.add(object);
        }
        root.add("routes", routes);
        // Gson writes this compactly, on one line.
        return new Gson().toJson(root);
    }

    private static Route route(String id, String room, String variant, String author, String source, List<Step> steps) {
        // A route needs a room, because the room both names it and builds its id.
        if (room.isBlank()) throw new IllegalArgumentException("A route has no room");
        return new Route(id.isBlank() ? key(room) + "~" + key(variant) : id, room, variant, author, source, steps);
    }

    /**
     * The on-the-way actions are put in path order (by their nearest path point); the secret
     * comes last. The "exitroute" secret becomes "exit". Pearl angles are not kept.
     */
    private static Step secretRoutesStep(JsonObject step) {
        List<DungeonMap.Point> path = step.has("locations") ? points(step.getAsJsonArray("locations")) : List.of();
        List<Action> actions = new ArrayList<>();
        // Actions are gathered in this fixed kind order. List.sort is stable, so actions nearest
        // the same path point keep this order.
        for (String[] kind : new String[][]{{"etherwarps", "etherwarp"}, {"enderpearls", "pearl"},
                {"mines", "mine"}, {"tnts", "superboom"}, {"interacts", "use"}}) {
            if (step.has(kind[0])) for (DungeonMap.Point point : points(step.getAsJsonArray(kind[0]))) actions.add(new Action(kind[1], point));
        }
        // With an empty path, every action maps to index 0, and the gathered order is kept.
        actions.sort(Comparator.comparingInt(action -> nearest(path, action.position())));
        // A secret that is missing or not an object leaves the step without one.
        if (step.has("secret") && step.get("secret").isJsonObject()) {
            JsonObject secret = step.getAsJsonObject("secret");
            // The secret type is lower-cased. Types outside TARGET_TYPES are kept as actions but
            // do not count as the step's secret.
            String type = secret.get("type").getAsString().toLowerCase(Locale.ROOT);
            actions.add(new Action(type.equals("exitroute") ? "exit" : type, point(secret.get("location"))));
        }
        return new Step(path, actions);
    }

    private static int nearest(List<DungeonMap.Point> path, DungeonMap.Point point) {
        int best = 0;
        // The strict comparison keeps the earliest of equally near path points.
        for (int i = 1; i < path.size(); i++) {
            if (DungeonRouteProgress.distance(path.get(i), point) < DungeonRouteProgress.distance(path.get(best), point)) best = i;
        }
        return best;
    }

    private static String text(JsonObject object, String name, String fallback) {
        // A field that is missing, JSON null or blank takes the fallback.
        return object.has(name) && !object.get(name).isJsonNull() && !object.get(name).getAsString().isBlank()
                ? object.get(name).getAsString() : fallback;
    }

    private static List<DungeonMap.Point> points(JsonArray array) {
        List<DungeonMap.Point> points = new ArrayList<>();
        for (JsonElement element : array) points.add(point(element));
        return points;
    }

    private static DungeonMap.Point point(JsonElement element) {
        JsonArray array = element.getAsJsonArray();
        if (array.size() != 3) throw new IllegalArgumentException("A coordinate needs x, y and z");
        return new DungeonMap.Point(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    private static JsonArray array(DungeonMap.Point point) {
        JsonArray array = new JsonArray();
        for (double value : new double[]{point.x(), point.y(), point.z()}) {
            // Whole values are written as integers: 3.0 is written as 3, and 2.5 stays 2.5.
            if (value == Math.rint(value)) array.add((long) value);
            else array.add(value);
        }
        return array;
    }
}
