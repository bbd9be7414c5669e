/*
 * Loads a bundled JSON catalog of shared routes once, on the first call to entries(), and turns
 * any entry into a fresh WaypointStore on request. Loading rejects the whole catalog in these
 * cases: the version is not 1, an id is blank or repeated, a route has no creator, source or
 * points, or a route fails store validation. Route validation is checked by building each route
 * once up front.
 */
package no.beldetra.skylume.waypoints;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;

public final class CommunityRouteCatalog {
  public record Entry(
      String id,
      String name,
      String creator,
      String collection,
      String island,
      String source,
      String license,
      String revision,
      String note,
      boolean loop,
      List<Point> points,
      List<Point> markers
  ) {
    /**
     * List.copyOf rejects a null points list or null elements; missing markers are allowed and
     * become empty.
     */
    public Entry {
      points = List.copyOf(points);
      markers = markers == null ? List.of() : List.copyOf(markers);
    }

    /**
     * Route points go into one group in list order; setup markers go into a second group whose
     * catalog id is suffixed "-markers". Both groups start hidden and collapsed, and the result is
     * validated before it is returned.
     */
    public WaypointStore createCopy(long now) {
      WaypointStore result = new WaypointStore();
      WaypointGroup group = new WaypointGroup(name, true);
      group.island = island; group.visible = false; group.expanded = false; group.loopRoute = loop;
      group.catalogId = id; group.creator = creator; group.sourceUrl = source; group.sourceLicense = license;
      result.groups.add(group);
      for (Point point : points) {
        Waypoint copy = Waypoint.create(point.name(), new WaypointPosition(point.x(), point.y(), point.z()),
            WaypointType.PERMANENT, now);
        // Points are added before any markers, so routeOrder counts 0, 1, 2… along the route.
        copy.groupId = group.id; copy.island = island; copy.routeOrder = result.waypoints.size();
        copy.source = WaypointSource.IMPORT; copy.color = 0xFF55FF55;
        result.waypoints.add(copy);
      }
      if (!markers.isEmpty()) {
        WaypointGroup helpers = new WaypointGroup(name + " · Setup markers", false);
        helpers.island = island; helpers.visible = false; helpers.expanded = false;
        helpers.catalogId = id + "-markers"; helpers.creator = creator;
        helpers.sourceUrl = source; helpers.sourceLicense = license;
        result.groups.add(helpers);
        for (Point point : markers) {
          Waypoint copy = Waypoint.create(point.name(), new WaypointPosition(point.x(), point.y(), point.z()),
              WaypointType.PERMANENT, now);
          // Marker waypoints get no route order, so they are not part of the route sequence.
          copy.groupId = helpers.id; copy.island = island; copy.source = WaypointSource.IMPORT; copy.color = 0xFFFFAA00;
          result.waypoints.add(copy);
        }
      }
      WaypointEdits.validate(result);
      return result;
    }
  }
  public record Point(String name, double x, double y, double z) {}
  private static final class Data { int version; List<Entry> routes = List.of(); }
  /**
   * Holder defers reading until entries() is first called. An exception thrown by read() there
   * surfaces as an ExceptionInInitializerError.
   */
  private static final class Holder { static final List<Entry> ENTRIES = CommunityRouteCatalog.read(); }
  private CommunityRouteCatalog() {}
  public static List<Entry> entries() { return Holder.ENTRIES; }

  private static List<Entry> read() {
    String path = "/assets/skylume/data/community-routes.json";
    try (InputStream stream = CommunityRouteCatalog.class.getResourceAsStream(path)) {
      if (stream == null) throw new IllegalStateException("Community route resource is missing");
      Data data = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Data.class);
      if (data.version != 1) throw new IllegalStateException("Unsupported community route catalog");
      HashSet<String> ids = new HashSet<>();
      for (Entry route : data.routes) {
        if (route.id().isBlank() || !ids.add(route.id()) || route.creator().isBlank()
            || route.source().isBlank() || route.points().isEmpty()) {
          throw new IllegalStateException("Invalid community route attribution");
        }
        // The built store is discarded; the call only runs createCopy's validation so a bad route
        // fails at load time.
        route.createCopy(0L);
      }
      return List.copyOf(data.routes);
    } catch (IOException error) {
      throw new IllegalStateException("Cannot read community routes", error);
    }
  }
}
