package no.beldetra.skylume.waypoints;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * One waypoint as Gson stores it. A fresh instance already has a unique id, is visible and
 * permanent, so imported points that set only a name and coordinates are complete; normalize()
 * repairs anything a stored file left out.
 */
public final class Waypoint {
    /** Longest name kept; longer names are cut by normalize(). */
    public static final int MAX_NAME = 80;
    /**
     * Gson keeps these initial values for fields a stored file omits, so an older file still loads
     * with an id, a name and the defaults below.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Waypoint";
    public double x;
    public double y;
    public double z;
    /** "" when the waypoint belongs to no group. */
    public String groupId = "";
    /** Position inside a route group, or -1 for none. */
    public int routeOrder = -1;
    public boolean visible = true;
    public WaypointType type = WaypointType.PERMANENT;
    public WaypointSource source = WaypointSource.MANUAL;
    public String senderName = "";
    public String zoneKey = "";
    /** A WaypointIslands id, or "" when the waypoint is tied to no island. */
    public String island = "";
    /** Epoch millis after which the waypoint expires; 0 means never. */
    public long expiresAt;
    public boolean expireOnZoneChange;
    public String fingerprint = "";
    /** ARGB. */
    public int color = 0xFF39D9FF;
    public boolean beacon;
    public boolean tracer;
    public boolean throughWalls = true;
    /** Distance in blocks at which the player counts as having reached the waypoint. */
    public double reachedRadius = 5.0;
    public long createdAt;
    public long updatedAt;
    /** Walking-route helper point rather than a real stop. */
    public boolean pathNode;
    /** Per-point style; null means the group or the default decides. */
    public WaypointRenderStyle renderStyle;

    /**
     * Only the name, position, type and timestamps are set here; source stays MANUAL. normalize()
     * then strips the name and cuts it to MAX_NAME.
     */
    public static Waypoint create(String name, WaypointPosition position, WaypointType type, long now) {
        Waypoint waypoint = new Waypoint();
        waypoint.name = name;
        waypoint.x = position.x();
        waypoint.y = position.y();
        waypoint.z = position.z();
        waypoint.type = type;
        waypoint.createdAt = now;
        waypoint.updatedAt = now;
        return waypoint.normalize();
    }

    /** Field-by-field copy; every field is a value or immutable, so the copy shares nothing mutable. */
    public Waypoint copy() {
        Waypoint copy = new Waypoint();
        copy.id = id;
        copy.name = name;
        copy.x = x;
        copy.y = y;
        copy.z = z;
        copy.groupId = groupId;
        copy.routeOrder = routeOrder;
        copy.visible = visible;
        copy.type = type;
        copy.source = source;
        copy.senderName = senderName;
        copy.zoneKey = zoneKey;
        copy.island = island;
        copy.expiresAt = expiresAt;
        copy.expireOnZoneChange = expireOnZoneChange;
        copy.fingerprint = fingerprint;
        copy.color = color;
        copy.beacon = beacon;
        copy.tracer = tracer;
        copy.throughWalls = throughWalls;
        copy.reachedRadius = reachedRadius;
        copy.createdAt = createdAt;
        copy.updatedAt = updatedAt;
        copy.pathNode = pathNode;
        copy.renderStyle = renderStyle;
        return copy;
    }

    /**
     * Repairs this waypoint in place and returns it: a blank id gets a new UUID, null strings
     * become "", a blank name becomes "Waypoint" and long names are cut to 80 characters, missing
     * type and source fall back to PERMANENT and MANUAL, a route order below -1 becomes -1 and a
     * radius that is not a positive number becomes 5.
     */
    public Waypoint normalize() {
        // Covers a stored file that wrote the id as null or "", which replaces the value set at
        // construction.
        if (id == null || id.isBlank()) id = UUID.randomUUID().toString();
        // The name is stripped before the length check, so surrounding spaces never count toward
        // MAX_NAME.
        name = name == null || name.isBlank() ? "Waypoint" : name.strip();
        if (name.length() > MAX_NAME) name = name.substring(0, MAX_NAME);
        groupId = Objects.requireNonNullElse(groupId, "");
        senderName = Objects.requireNonNullElse(senderName, "");
        zoneKey = Objects.requireNonNullElse(zoneKey, "");
        island = Objects.requireNonNullElse(island, "");
        fingerprint = Objects.requireNonNullElse(fingerprint, "");
        if (type == null) type = WaypointType.PERMANENT;
        if (source == null) source = WaypointSource.MANUAL;
        if (routeOrder < -1) routeOrder = -1;
        // The negated comparison also catches NaN, because every comparison with NaN is false;
        // isFinite then catches the infinities.
        if (!(reachedRadius > 0) || !Double.isFinite(reachedRadius)) reachedRadius = 5.0;
        // A negative expiry is treated like 0, so the waypoint never expires.
        if (expiresAt < 0) expiresAt = 0L;
        return this;
    }

    public WaypointPosition position() {
        return new WaypointPosition(x, y, z);
    }

    /** True once a timed waypoint's expiry has passed; waypoints with expiresAt 0 never expire. */
    public boolean expired(long now) {
        // The waypoint counts as expired from the exact millisecond expiresAt, not one millisecond
        // later.
        return expiresAt > 0L && now >= expiresAt;
    }

    public boolean isPathNode() {
        return pathNode;
    }

    /** Lower-cased name for case-insensitive search. */
    public String normalizedName() {
        // Locale.ROOT keeps the result independent of the user's locale; a Turkish default, for
        // example, would lower "I" to a dotless i.
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }
}
