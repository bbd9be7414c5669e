package no.beldetra.skylume.dungeon;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes on offer: the bundled pack plus the player's custom pack. A custom route with the
 * same id as a bundled one replaces it. Variants of a room are its routes in this order.
 */
public final class DungeonRouteLibrary {
    private static final String RESOURCE = "/assets/skylume/data/dungeon-routes.json";

    private final List<DungeonRoutes.Route> bundled;
    private List<DungeonRoutes.Route> all;

    private DungeonRouteLibrary(List<DungeonRoutes.Route> bundled) {
        // Bundled routes are fixed at construction. Until install is called, all is the same list.
        this.bundled = List.copyOf(bundled);
        this.all = this.bundled;
    }

    /** The library with the routes shipped in the mod and no custom routes yet. */
    public static DungeonRouteLibrary bundled() {
        try (InputStream input = DungeonRouteLibrary.class.getResourceAsStream(RESOURCE)) {
            // A missing resource gives an empty library rather than an error.
            if (input == null) return new DungeonRouteLibrary(List.of());
            return new DungeonRouteLibrary(DungeonRoutes.decode(new String(input.readAllBytes(), StandardCharsets.UTF_8),
                    "Unknown", "Bundled").routes());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Replaces the custom routes. */
    public void install(DungeonRoutes.Pack custom) {
        // A LinkedHashMap keeps bundled order. A custom route with a bundled id takes the bundled
        // route's place, and new ids go at the end. Within one list, the last route with an id
        // wins.
        Map<String, DungeonRoutes.Route> merged = new LinkedHashMap<>();
        for (DungeonRoutes.Route route : bundled) merged.put(route.id(), route);
        // The merge always starts again from the bundled routes, so earlier custom routes are
        // dropped.
        for (DungeonRoutes.Route route : custom.routes()) merged.put(route.id(), route);
        all = List.copyOf(merged.values());
    }

    public List<DungeonRoutes.Route> all() {
        return all;
    }

    /** The routes for a room, matched by DungeonRoutes.key of the room name. */
    public List<DungeonRoutes.Route> variants(String room) {
        String key = DungeonRoutes.key(room);
        List<DungeonRoutes.Route> routes = new ArrayList<>();
        // Both sides go through key, so "Double Diamond" and "double-diamond" match.
        for (DungeonRoutes.Route route : all) if (DungeonRoutes.key(route.room()).equals(key)) routes.add(route);
        return routes;
    }

    /** The room's variant whose id is preferred, else its first variant, or null without any. */
    public DungeonRoutes.Route selected(String room, Collection<String> preferredIds) {
        return nearest(room, preferredIds, null);
    }

    /**
     * A preferred variant wins. Otherwise the variant whose first point (its first path point,
     * or its first action) is nearest the room-relative entry point; without an entry point, the
     * first variant.
     */
    public DungeonRoutes.Route nearest(String room, Collection<String> preferredIds, DungeonMap.Point entry) {
        List<DungeonRoutes.Route> routes = variants(room);
        // A preferred variant wins even when an entry point is given. Ties go to the first in
        // variant order.
        for (DungeonRoutes.Route route : routes) if (preferredIds.contains(route.id())) return route;
        // The first variant is the answer when no variant has a start point.
        DungeonRoutes.Route best = routes.isEmpty() ? null : routes.getFirst();
        if (entry == null) return best;
        double bestDistance = Double.MAX_VALUE;
        for (DungeonRoutes.Route route : routes) {
            DungeonMap.Point start = start(route);
            // The strict comparison keeps the earlier variant when two are equally near.
            if (start != null && DungeonRouteProgress.distance(start, entry) < bestDistance) {
                bestDistance = DungeonRouteProgress.distance(start, entry);
                best = route;
            }
        }
        return best;
    }

    private static DungeonMap.Point start(DungeonRoutes.Route route) {
        if (route.steps().isEmpty()) return null;
        DungeonRoutes.Step first = route.steps().getFirst();
        return !first.path().isEmpty() ? first.path().getFirst()
                : first.actions().isEmpty() ? null : first.actions().getFirst().position();
    }
}
