/*
 * Draws waypoints into the world on Fabric's COLLECT_SUBMITS level render event. Each frame it
 * checks settings and world state, then drops waypoints that are hidden, in a hidden group, beyond
 * render distance or outside the frustum. It batches all marker shapes, beacons and tracers into
 * one line-geometry submit and submits a name tag per label. Label Components are cached per
 * waypoint id and rebuilt only when the snapshot revision changes. submitDungeonRoute reuses the
 * same line and tag helpers for a dungeon route step, and all geometry is placed relative to the
 * camera position.
 */
package no.beldetra.skylume;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import no.beldetra.skylume.dungeon.DungeonMap;
import no.beldetra.skylume.dungeon.DungeonRouteGuidance;
import no.beldetra.skylume.dungeon.DungeonRouteProgress;
import no.beldetra.skylume.dungeon.DungeonRoutes;
import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointGroup;
import no.beldetra.skylume.waypoints.WaypointSnapshot;

public final class WaypointRenderer {
	/**
	 * Label Components keyed by waypoint id, valid for the snapshot revision in cachedRevision.
	 */
	private static final Map<String, Component> NAME_CACHE = new HashMap<>();
	private static long cachedRevision = -1L;

	private WaypointRenderer() {
	}

	/**
	 * Each call registers another listener, so it is meant to be called once.
	 */
	public static void initialize() {
		LevelRenderEvents.COLLECT_SUBMITS.register(WaypointRenderer::render);
	}

	private static void render(final LevelRenderContext context) {
		final Minecraft client = Minecraft.getInstance();
		if (!SkyLumeSettings.get().waypointsEnabled || client.level == null || client.player == null) {
			return;
		}
		final WaypointSnapshot snapshot = WaypointClientService.service().snapshot();
		if (snapshot.waypoints().isEmpty()) {
			return;
		}
		// Rebuilds the label cache only when the snapshot revision differs from the cached one.
		if (cachedRevision != snapshot.revision()) {
			rebuildNameCache(snapshot);
		}
		final CameraRenderState camera = context.levelState().cameraRenderState;
		if (camera == null || camera.pos == null) {
			return;
		}
		final Vec3 cameraPosition = camera.pos;
		final Frustum frustum = camera.cullFrustum;
		final double maximum = SkyLumeSettings.get().waypointRenderDistance;
		final double maximumSquared = maximum * maximum;
		// Indexes groups by id. A waypoint whose groupId is not found in this map is treated as
		// visible.
		final Map<String, WaypointGroup> groups = new HashMap<>();
		for (final WaypointGroup group : snapshot.groups()) {
			groups.put(group.id, group);
		}
		final List<RenderMarker> markers = new ArrayList<>();
		for (final Waypoint waypoint : snapshot.waypoints()) {
			if (!waypoint.visible) {
				continue;
			}
			final WaypointGroup group = groups.get(waypoint.groupId);
			if (group != null && !group.visible) {
				continue;
			}
			final double dx = waypoint.x - cameraPosition.x;
			final double dy = waypoint.y - cameraPosition.y;
			final double dz = waypoint.z - cameraPosition.z;
			final double distanceSquared = dx * dx + dy * dy + dz * dz;
			// Compares squared distances so waypoints out of range are dropped without a square
			// root.
			if (distanceSquared > maximumSquared) {
				continue;
			}
			// Bounds radius is half the marker scale but at least 0.5 blocks.
			final double markerRadius = Math.max(0.5D, SkyLumeSettings.get().waypointMarkerScale * 0.5D);
			// Beacon bounds reach 192 blocks up to match the beam drawn in submitMarkers.
			final double maximumY = waypoint.beacon ? waypoint.y + 192.0D : waypoint.y + 2.0D * markerRadius;
			final AABB bounds = new AABB(waypoint.x - markerRadius, waypoint.y - 0.5D, waypoint.z - markerRadius,
				waypoint.x + markerRadius, maximumY, waypoint.z + markerRadius);
			// Tracers start at the camera, so they are never frustum-culled
			if (frustum != null && !waypoint.tracer && !frustum.isVisible(bounds)) {
				continue;
			}
			final double distance = Math.sqrt(distanceSquared);
			final int color = fadedColor(waypoint.color, distance, maximum);
			markers.add(new RenderMarker(waypoint, color));
			// A label is drawn when names are on, unless near labels are hidden and the waypoint
			// is closer than the near-label distance.
			if (SkyLumeSettings.get().waypointShowNames
					&& (!SkyLumeSettings.get().waypointHideNearLabels || distance >= SkyLumeSettings.get().waypointNearLabelDistance)) {
				submitLabel(context, waypoint, camera, cameraPosition, distance, distanceSquared);
			}
		}
		// Every kept marker goes into a single geometry submit.
		submitMarkers(context, markers, cameraPosition);
	}

	/**
	 * Draws what is left of one dungeon secret-route step: the path as lines between block
	 * centres, a block outline at every remaining action (the step's secret in green), a tracer
	 * from the camera to the step's start while the player has not reached it, and name tags:
	 * secretLabel on the secret, the guidance instruction on the next action and "Start" on the
	 * start. throughWalls lets the tags show through blocks. view and start may be null.
	 */
	public static void submitDungeonRoute(final LevelRenderContext context, final DungeonRoutes.Step step,
			final DungeonRouteGuidance.View view, final DungeonMap.Point start, final String secretLabel,
			final boolean throughWalls) {
		final CameraRenderState camera = context.levelState().cameraRenderState;
		if (camera == null || camera.pos == null) {
			return;
		}
		final Vec3 eye = camera.pos;
		final List<DungeonMap.Point> path = step.path();
		final List<DungeonRoutes.Action> actions = step.actions();
		// A step with a target colours its last action green and gets a secret tag there.
		final boolean hasSecret = DungeonRouteProgress.target(step) != null;
		final PoseStack stack = context.poseStack();
		stack.pushPose();
		context.submitNodeCollector().submitCustomGeometry(stack, RenderTypes.LINES_TRANSLUCENT, (pose, consumer) -> {
			for (int i = 1; i < path.size(); i++) {
				final DungeonMap.Point from = path.get(i - 1);
				final DungeonMap.Point to = path.get(i);
				// Path points are offset by 0.5 so segments join block centres.
				line(pose, consumer, (float) (from.x() + 0.5D - eye.x), (float) (from.y() + 0.5D - eye.y),
					(float) (from.z() + 0.5D - eye.z), (float) (to.x() + 0.5D - eye.x), (float) (to.y() + 0.5D - eye.y),
					(float) (to.z() + 0.5D - eye.z), 0xFF39D9FF);
			}
			for (int i = 0; i < actions.size(); i++) {
				final DungeonMap.Point at = actions.get(i).position();
				// Outlines start at the block corner because blockOutline spans corner to corner +
				// 1.
				blockOutline(pose, consumer, (float) (at.x() - eye.x), (float) (at.y() - eye.y), (float) (at.z() - eye.z),
					hasSecret && i == actions.size() - 1 ? 0xFF55FF55 : 0xFFFFAA00);
			}
			if (start != null) {
				// A line from the origin starts at the camera, since coordinates are
				// camera-relative.
				line(pose, consumer, 0.0F, 0.0F, 0.0F, (float) (start.x() + 0.5D - eye.x), (float) (start.y() + 0.5D - eye.y),
					(float) (start.z() + 0.5D - eye.z), 0xFFFFFF55);
			}
		});
		stack.popPose();
		if (hasSecret) {
			tag(context, camera, actions.getLast().position(), Component.literal(secretLabel), throughWalls);
		}
		// The instruction tag goes on the first action, except when the only action is the secret,
		// which already carries its own tag.
		if (view != null && !view.instruction().isBlank() && !actions.isEmpty()
				&& !(hasSecret && actions.size() == 1)) {
			tag(context, camera, actions.getFirst().position(), Component.literal(view.instruction()), throughWalls);
		}
		if (start != null) {
			tag(context, camera, start, Component.literal("Start"), throughWalls);
		}
	}

	/** The twelve edges of the block whose corner is (x, y, z), relative to the camera. */
	private static void blockOutline(final PoseStack.Pose pose, final VertexConsumer consumer, final float x,
			final float y, final float z, final int color) {
		// Edge i runs from corner i to corner i + 1 of the square (0,0), (1,0), (1,1), (0,1). Each
		// pass draws that bottom edge, the matching top edge and the vertical at corner i: 4 × 3 =
		// 12 lines.
		for (int edge = 0; edge < 4; edge++) {
			final float ax = edge == 1 || edge == 2 ? 1.0F : 0.0F;
			final float az = edge >= 2 ? 1.0F : 0.0F;
			final float bx = edge == 0 || edge == 1 ? 1.0F : 0.0F;
			final float bz = edge == 1 || edge == 2 ? 1.0F : 0.0F;
			line(pose, consumer, x + ax, y, z + az, x + bx, y, z + bz, color);
			line(pose, consumer, x + ax, y + 1.0F, z + az, x + bx, y + 1.0F, z + bz, color);
			line(pose, consumer, x + ax, y, z + az, x + ax, y + 1.0F, z + az, color);
		}
	}

	/** A name tag above the block at point, scaled like waypoint labels. */
	private static void tag(final LevelRenderContext context, final CameraRenderState camera,
			final DungeonMap.Point point, final Component text, final boolean throughWalls) {
		// Centred horizontally on the block, with its base at the block's lower face.
		final double dx = point.x() + 0.5D - camera.pos.x;
		final double dy = point.y() - camera.pos.y;
		final double dz = point.z() + 0.5D - camera.pos.z;
		final double distanceSquared = dx * dx + dy * dy + dz * dz;
		// Grows with distance from 0.75 to 1.75, for example 1.25 at 90 blocks and capped from 180
		// blocks, times the user's distance scale.
		final float scale = SkyLumeSettings.get().waypointDistanceScale
			* (float) Math.max(0.75, Math.min(1.75, 0.75 + Math.sqrt(distanceSquared) / 180.0));
		final PoseStack stack = context.poseStack();
		stack.pushPose();
		stack.translate(dx, dy, dz);
		stack.scale(scale, scale, scale);
		// Dividing the offset by the scale keeps the tag 1.6 blocks above the point whatever the
		// scale.
		context.submitNodeCollector().submitNameTag(stack, new Vec3(0.0D, 1.6D / scale, 0.0D), 0, text, throughWalls,
			15728880, distanceSquared, camera);
		stack.popPose();
	}

	private static void submitMarkers(final LevelRenderContext context, final List<RenderMarker> markers,
			final Vec3 camera) {
		if (markers.isEmpty()) {
			return;
		}
		final PoseStack stack = context.poseStack();
		stack.pushPose();
		context.submitNodeCollector().submitCustomGeometry(stack, RenderTypes.LINES_TRANSLUCENT, (pose, consumer) -> {
			for (final RenderMarker marker : markers) {
				final Waypoint waypoint = marker.waypoint();
				// Camera-relative floats keep vertex coordinates small.
				final float x = (float) (waypoint.x - camera.x);
				final float y = (float) (waypoint.y - camera.y);
				final float z = (float) (waypoint.z - camera.z);
				markerShape(pose, consumer, waypoint, x, y, z, marker.color(), SkyLumeSettings.get().waypointMarkerScale);
				if (waypoint.beacon) {
					// Beacons use their own width setting instead of the line width.
					line(pose, consumer, x, y, z, x, y + 192.0F, z, marker.color(), SkyLumeSettings.get().waypointBeaconWidth);
				}
				if (waypoint.tracer) {
					// Tracer from the camera to half a block above the waypoint.
					line(pose, consumer, 0.0F, 0.0F, 0.0F, x, y + 0.5F, z, marker.color());
				}
			}
		});
		stack.popPose();
	}

	private static void markerShape(final PoseStack.Pose pose, final VertexConsumer consumer,
			final Waypoint waypoint, final float x, final float y, final float z, final int color,
			final float scale) {
		final float top = y + 1.15F * scale;
		final float middle = y + 0.82F * scale;
		final float lower = y + 0.58F * scale;
		line(pose, consumer, x, y, z, x, top, z, color);
		// PERMANENT adds a diamond, TEMPORARY a horizontal cross, PARTY a flag and EVENT a star.
		// Any other type draws only the stem.
		switch (waypoint.type) {
			case PERMANENT -> {
				line(pose, consumer, x, top, z, x - 0.28F * scale, middle, z, color);
				line(pose, consumer, x - 0.28F * scale, middle, z, x, lower, z, color);
				line(pose, consumer, x, lower, z, x + 0.28F * scale, middle, z, color);
				line(pose, consumer, x + 0.28F * scale, middle, z, x, top, z, color);
			}
			case TEMPORARY -> {
				line(pose, consumer, x - 0.32F * scale, middle, z, x + 0.32F * scale, middle, z, color);
				line(pose, consumer, x, middle, z - 0.32F * scale, x, middle, z + 0.32F * scale, color);
			}
			case PARTY -> {
				line(pose, consumer, x, top, z, x + 0.42F * scale, y + 1.0F * scale, z, color);
				line(pose, consumer, x + 0.42F * scale, y + 1.0F * scale, z, x, middle, z, color);
			}
			case EVENT -> {
				line(pose, consumer, x - 0.35F * scale, middle, z, x + 0.35F * scale, middle, z, color);
				line(pose, consumer, x, y + 0.5F * scale, z, x, top, z, color);
				line(pose, consumer, x - 0.24F * scale, lower, z, x + 0.24F * scale, y + 1.06F * scale, z, color);
				line(pose, consumer, x + 0.24F * scale, lower, z, x - 0.24F * scale, y + 1.06F * scale, z, color);
			}
			default -> {
			}
		}
	}

	private static void submitLabel(final LevelRenderContext context, final Waypoint waypoint,
			final CameraRenderState camera, final Vec3 cameraPosition, final double distance,
			final double distanceSquared) {
		// Falls back to a new Component when the id is not in the cache.
		final Component name = NAME_CACHE.getOrDefault(waypoint.id, Component.literal(waypoint.name));
		final Component label = SkyLumeSettings.get().waypointShowDistance
			? name.copy().append(Component.literal("  " + Math.round(distance) + "m"))
			: name;
		// Same distance-based scale as tag, from 0.75 to 1.75.
		final float scale = SkyLumeSettings.get().waypointDistanceScale
			* (float) Math.max(0.75, Math.min(1.75, 0.75 + distance / 180.0));
		final PoseStack stack = context.poseStack();
		stack.pushPose();
		stack.translate(waypoint.x - cameraPosition.x, waypoint.y - cameraPosition.y,
			waypoint.z - cameraPosition.z);
		stack.scale(scale, scale, scale);
		// Lifts the label above the marker by 1.2 + 0.45 × marker scale blocks, divided by the
		// scale so the height in world units stays fixed.
		context.submitNodeCollector().submitNameTag(stack,
			new Vec3(0.0D, (1.2D + 0.45D * SkyLumeSettings.get().waypointMarkerScale) / scale, 0.0D), 0, label,
			waypoint.throughWalls && SkyLumeSettings.get().waypointThroughWalls,
			15728880, distanceSquared, camera);
		stack.popPose();
	}

	private static void line(final PoseStack.Pose pose, final VertexConsumer consumer, final float x1,
			final float y1, final float z1, final float x2, final float y2, final float z2, final int color) {
		line(pose, consumer, x1, y1, z1, x2, y2, z2, color, SkyLumeSettings.get().waypointLineWidth);
	}

	private static void line(final PoseStack.Pose pose, final VertexConsumer consumer, final float x1,
			final float y1, final float z1, final float x2, final float y2, final float z2, final int color,
			final float width) {
		float nx = x2 - x1;
		float ny = y2 - y1;
		float nz = z2 - z1;
		final float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// For zero-length lines the normal stays the zero vector instead of dividing by zero.
		if (length > 0.0F) {
			nx /= length;
			ny /= length;
			nz /= length;
		}
		consumer.addVertex(pose, x1, y1, z1).setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(width);
		consumer.addVertex(pose, x2, y2, z2).setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(width);
	}

	// Alpha fades with distance but never drops below 32% of the base alpha
	private static int fadedColor(final int color, final double distance, final double maximum) {
		int baseAlpha = (color >>> 24) & 0xFF;
		// A colour with zero alpha is treated as fully opaque, so plain RGB values still show.
		if (baseAlpha == 0) {
			baseAlpha = 0xFF;
		}
		// The fade is 1.18 - distance / maximum, clamped to [0.32, 1]. At half range it is 0.68,
		// so a base alpha of 255 at opacity 1 gives 173.
		final double fade = Math.max(0.32D, Math.min(1.0D, 1.18D - distance / maximum));
		final int alpha = (int) Math.round(baseAlpha * fade * SkyLumeSettings.get().waypointOpacity);
		// The new alpha replaces the top byte while the RGB bits are kept.
		return (alpha << 24) | (color & 0x00FF_FFFF);
	}

	private static void rebuildNameCache(final WaypointSnapshot snapshot) {
		// Cleared first so removed waypoints leave no stale entries.
		NAME_CACHE.clear();
		for (final Waypoint waypoint : snapshot.waypoints()) {
			NAME_CACHE.put(waypoint.id, Component.literal(waypoint.name));
		}
		cachedRevision = snapshot.revision();
	}

	private record RenderMarker(Waypoint waypoint, int color) {
	}
}
