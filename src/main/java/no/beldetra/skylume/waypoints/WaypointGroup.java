package no.beldetra.skylume.waypoints;

import java.util.Objects;
import java.util.UUID;

/**
 * A named group of waypoints as Gson stores it; a route group keeps its members in routeOrder
 * and shows them step by step. The id is assigned at construction, so callers can hand it out
 * before the group is stored.
 */
public final class WaypointGroup {
    /**
     * Gson keeps this value when a stored group has no id field; normalize() replaces a null or
     * blank one.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Group";
    public boolean route;
    public boolean visible = true;
    public boolean expanded = true;
    /** A route repeats after its last point; routes start looping, plain groups do not. */
    public boolean loopRoute;
    /** A WaypointIslands id, or "" for every island. */
    public String island = "";
    public String zoneKey = "";
    /** Community catalog id this group was copied from, or "". */
    public String catalogId = "";
    public String creator = "";
    public String sourceUrl = "";
    public String sourceLicense = "";
    public int activeRouteIndex;
    public boolean routeCompleted;
    public WaypointRouteView routeView = WaypointRouteView.FOLLOW;
    /** How many upcoming route points are shown, 1 to 5. */
    public int nextPointCount = 1;
    public boolean showRoutePath;
    public boolean setupSneaking;
    public boolean renderThroughWalls = true;
    public WaypointRenderStyle renderStyle = WaypointRenderStyle.WAYPOINT;

    /** For Gson. */
    public WaypointGroup() {
    }

    /**
     * A new group loops exactly when it is a route, and its name is stripped or replaced by
     * "Group".
     */
    public WaypointGroup(String name, boolean route) {
        this.name = name;
        this.route = route;
        this.loopRoute = route;
        normalize();
    }

    /**
     * Every field is a primitive, a string or an enum constant, so the copy shares nothing
     * mutable.
     */
    public WaypointGroup copy() {
        WaypointGroup copy = new WaypointGroup();
        copy.id = id;
        copy.name = name;
        copy.route = route;
        copy.visible = visible;
        copy.expanded = expanded;
        copy.loopRoute = loopRoute;
        copy.island = island;
        copy.zoneKey = zoneKey;
        copy.catalogId = catalogId;
        copy.creator = creator;
        copy.sourceUrl = sourceUrl;
        copy.sourceLicense = sourceLicense;
        copy.activeRouteIndex = activeRouteIndex;
        copy.routeCompleted = routeCompleted;
        copy.routeView = routeView;
        copy.nextPointCount = nextPointCount;
        copy.showRoutePath = showRoutePath;
        copy.setupSneaking = setupSneaking;
        copy.renderThroughWalls = renderThroughWalls;
        copy.renderStyle = renderStyle;
        return copy;
    }

    /**
     * Repairs this group in place and returns it: a blank id gets a new UUID, a blank name becomes
     * "Group", null strings become "", a missing view or style falls back to FOLLOW and WAYPOINT,
     * nextPointCount is clamped to 1..5 and a negative route index becomes 0.
     */
    public WaypointGroup normalize() {
        if (id == null || id.isBlank()) id = UUID.randomUUID().toString();
        name = name == null || name.isBlank() ? "Group" : name.strip();
        island = Objects.requireNonNullElse(island, "");
        zoneKey = Objects.requireNonNullElse(zoneKey, "");
        catalogId = Objects.requireNonNullElse(catalogId, "");
        creator = Objects.requireNonNullElse(creator, "");
        sourceUrl = Objects.requireNonNullElse(sourceUrl, "");
        sourceLicense = Objects.requireNonNullElse(sourceLicense, "");
        if (routeView == null) routeView = WaypointRouteView.FOLLOW;
        if (renderStyle == null) renderStyle = WaypointRenderStyle.WAYPOINT;
        // Example: a stored 0 becomes 1 and a stored 9 becomes 5.
        nextPointCount = Math.clamp(nextPointCount, 1, 5);
        // Only negative values are repaired here; the index is not checked against the number of
        // members.
        activeRouteIndex = Math.max(0, activeRouteIndex);
        return this;
    }
}
