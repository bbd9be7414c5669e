/*
 * Edits one waypoint as a private working copy and writes it back only when Save succeeds. The
 * constructor either copies the stored waypoint or builds a new temporary one from the settings
 * defaults. The toggle and cycle buttons in init change that copy at once, and then updateLabels
 * redraws their captions. The text fields are read only in save, which parses them, derives the
 * expiry, normalizes the copy and then calls the service's add or update. Cancel and close go back
 * to the parent screen and drop the copy.
 */
package no.beldetra.skylume;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointGroup;
import no.beldetra.skylume.waypoints.WaypointPosition;
import no.beldetra.skylume.waypoints.WaypointType;

/** Editor for a new or an existing waypoint. */
public final class WaypointEditScreen extends Screen {
	/**
	 * ARGB colours with full alpha that the colour button cycles through in order.
	 */
	private static final int[] COLOUR_PRESETS = {
			0xFF39D9FF, 0xFF55FF55, 0xFFFFAA00, 0xFFFF5555, 0xFFAA55FF, 0xFFFFFFFF
	};
	private final Screen parent;
	private final String id;
	/**
	 * Owned by this screen; the service sees none of its changes until save runs.
	 */
	private final Waypoint working;
	private EditBox name, x, y, z, ttl, routeOrder;
	private Button type, visible, beacon, tracer, throughWalls, group, colour;
	private Component status = Component.empty();

	public WaypointEditScreen(Screen parent, String id, WaypointPosition fallback) {
		super(Component.literal(id == null ? "New Waypoint" : "Edit Waypoint"));
		this.parent = parent;
		this.id = id;
		// An id that is missing from the snapshot also produces a fresh waypoint, but the title
		// still says Edit and save will call update with that id.
		Waypoint existing = id == null ? null : WaypointClientService.service().snapshot().waypoint(id).orElse(null);
		long now = System.currentTimeMillis();
		this.working = existing == null ? Waypoint.create("Waypoint", fallback, WaypointType.TEMPORARY, now)
				: existing.copy();
		if (existing == null) {
			working.color = SkyLumeSettings.get().waypointTemporaryColor;
			// The TTL is in seconds and expiresAt is in epoch milliseconds; for example, 300 s
			// gives now + 300000.
			working.expiresAt = now + SkyLumeSettings.get().waypointTemporaryTtlSeconds * 1_000L;
			working.beacon = SkyLumeSettings.get().waypointBeaconByDefault;
			working.tracer = SkyLumeSettings.get().waypointTracerByDefault;
			working.throughWalls = SkyLumeSettings.get().waypointThroughWalls;
			working.reachedRadius = SkyLumeSettings.get().waypointReachedRadius;
			working.zoneKey = WaypointClientService.zoneKey();
		}
	}

	@Override
	protected void init() {
		// Panel width is capped at 650 and content is inset 20 px. For example, a screen width of
		// 400 gives w 376, x0 32 and fw 336.
		int w = Math.min(650, width - 24), x0 = (width - w) / 2 + 20, fw = w - 40;
		name = field(x0, 67, fw, 80, "Waypoint name", working.name);
		// Three columns with 7-px gaps, and Z takes the remaining width. With fw 336, X and Y are
		// 107 wide and Z starts at x0 + 228 with width 108.
		int coordinateW = (fw - 14) / 3;
		x = field(x0, 112, coordinateW, 24, "X", format(working.x));
		y = field(x0 + coordinateW + 7, 112, coordinateW, 24, "Y", format(working.y));
		z = field(x0 + (coordinateW + 7) * 2, 112, fw - (coordinateW + 7) * 2, 24, "Z", format(working.z));
		ttl = field(x0, 157, fw, 8, "TTL seconds (0 = no expiry)", ttlSeconds());

		int gap = 7, bw = (fw - gap * 4) / 5, y2 = 199;
		type = button(x0, y2, bw, () -> {
			// Moves to the next type by ordinal and wraps after the last one. The TTL text is
			// refilled only when zeroTtl holds, and PERMANENT leaves it unchanged.
			working.type = WaypointType.values()[(working.type.ordinal() + 1) % WaypointType.values().length];
			if (working.type == WaypointType.TEMPORARY && zeroTtl())
				ttl.setValue(Integer.toString(SkyLumeSettings.get().waypointTemporaryTtlSeconds));
			else if (working.type == WaypointType.PARTY && zeroTtl())
				ttl.setValue(Integer.toString(SkyLumeSettings.get().waypointPartyTtlSeconds));
			else if (working.type == WaypointType.EVENT && zeroTtl())
				ttl.setValue(Integer.toString(SkyLumeSettings.get().waypointTemporaryTtlSeconds));
			// Resets the colour to the new type's default, replacing any preset picked earlier.
			working.color = switch (working.type) {
				case PERMANENT -> SkyLumeSettings.get().waypointPermanentColor;
				case TEMPORARY -> SkyLumeSettings.get().waypointTemporaryColor;
				case PARTY -> SkyLumeSettings.get().waypointPartyColor;
				case EVENT -> SkyLumeSettings.get().waypointEventColor;
			};
			updateLabels();
		});
		visible = button(x0 + bw + gap, y2, bw, () -> {
			working.visible = !working.visible;
			updateLabels();
		});
		beacon = button(x0 + (bw + gap) * 2, y2, bw, () -> {
			working.beacon = !working.beacon;
			updateLabels();
		});
		tracer = button(x0 + (bw + gap) * 3, y2, bw, () -> {
			working.tracer = !working.tracer;
			updateLabels();
		});
		throughWalls = button(x0 + (bw + gap) * 4, y2, fw - (bw + gap) * 4, () -> {
			working.throughWalls = !working.throughWalls;
			updateLabels();
		});
		int y3 = 234, gw = fw / 2, rw = fw / 4;
		group = button(x0, y3, gw, this::cycleGroup);
		// A negative stored order is shown as 0.
		routeOrder = field(x0 + gw + gap, y3, rw - gap, 4, "Route order", Integer.toString(Math.max(0, working.routeOrder)));
		colour = button(x0 + gw + rw + gap, y3, fw - gw - rw - gap, this::cycleColour);
		updateLabels();
		int bottom = height - 39;
		int actionW = (fw - gap) / 2;
		addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
				.bounds(x0, bottom, actionW, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
				.bounds(x0 + actionW + gap, bottom, fw - actionW - gap, 20).build());
	}

	/**
	 * The caption starts empty and updateLabels fills it.
	 */
	private Button button(int x, int y, int w, Runnable action) {
		return addRenderableWidget(Button.builder(Component.empty(), button -> action.run()).bounds(x, y, w, 20).build());
	}

	private EditBox field(int x, int y, int w, int max, String hint, String value) {
		EditBox box = addRenderableWidget(new EditBox(this.font, x, y, w, 20, Component.literal(hint)));
		box.setHint(Component.literal(hint));
		box.setMaxLength(max);
		box.setValue(value);
		return box;
	}

	private void updateLabels() {
		// Does nothing until init has built the buttons.
		if (type == null) return;
		type.setMessage(Component.literal("Type: " + display(working.type.name())));
		visible.setMessage(Component.literal("Visible: " + onOff(working.visible)));
		beacon.setMessage(Component.literal("Beacon: " + onOff(working.beacon)));
		tracer.setMessage(Component.literal("Tracer: " + onOff(working.tracer)));
		throughWalls.setMessage(Component.literal("Walls: " + onOff(working.throughWalls)));
		if (group != null) group.setMessage(Component.literal("Group: " + groupName()));
		// The mask removes the alpha byte, so 0xFF39D9FF shows as #39D9FF.
		if (colour != null) colour.setMessage(Component.literal(String.format(Locale.ROOT, "Colour: #%06X", working.color & 0x00FFFFFF)));
	}

	private boolean zeroTtl() {
		// A blank or missing box counts as zero, while text that does not parse counts as
		// non-zero, so cycling the type never overwrites it.
		if (ttl == null || ttl.getValue().isBlank()) return true;
		try {
			return Long.parseLong(ttl.getValue().strip()) <= 0L;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}

	private void cycleColour() {
		// Keeps the last matching index. A colour that is not a preset leaves -1, so the next one
		// is index 0.
		int found = -1;
		for (int index = 0; index < COLOUR_PRESETS.length; index++) {
			if (COLOUR_PRESETS[index] == working.color) found = index;
		}
		working.color = COLOUR_PRESETS[(found + 1) % COLOUR_PRESETS.length];
		updateLabels();
	}

	private void cycleGroup() {
		// Order goes None → first group → … → last group → None. A group id that is no longer
		// listed gives -1, which moves to the first group.
		List<WaypointGroup> groups = WaypointClientService.service().snapshot().groups();
		if (groups.isEmpty()) {
			working.groupId = "";
			updateLabels();
			return;
		}
		int selected = -1;
		for (int index = 0; index < groups.size(); index++) {
			if (groups.get(index).id.equals(working.groupId)) selected = index;
		}
		working.groupId = selected >= groups.size() - 1 ? "" : groups.get(selected + 1).id;
		updateLabels();
	}

	private String groupName() {
		// A blank id or one that matches no current group shows as None.
		if (working.groupId.isBlank()) return "None";
		return WaypointClientService.service().snapshot().groups().stream()
				.filter(value -> value.id.equals(working.groupId))
				.map(value -> (value.route ? "Route - " : "") + value.name)
				.findFirst().orElse("None");
	}

	private void save() {
		double parsedX, parsedY, parsedZ;
		long seconds;
		// All four numbers are parsed before anything is written to the copy, so a bad value
		// leaves it as it was and the screen stays open with the error.
		try {
			parsedX = Double.parseDouble(x.getValue().strip());
			parsedY = Double.parseDouble(y.getValue().strip());
			parsedZ = Double.parseDouble(z.getValue().strip());
			seconds = Long.parseLong(ttl.getValue().isBlank() ? "0" : ttl.getValue().strip());
		} catch (NumberFormatException exception) {
			status = Component.literal("Coordinates and TTL must be valid numbers.");
			return;
		}
		working.name = name.getValue();
		working.x = parsedX;
		working.y = parsedY;
		working.z = parsedZ;
		// PERMANENT stores 0. Other types swap a TTL of 0 or less for the temporary default, then
		// use at least 5 s. For example, "2" gives now + 5000 and "0" with a default of 300 gives
		// now + 300000.
		working.expiresAt = working.type == WaypointType.PERMANENT ? 0L : System.currentTimeMillis()
				+ Math.max(5L, seconds <= 0L ? SkyLumeSettings.get().waypointTemporaryTtlSeconds : seconds) * 1_000L;
		// This is parsed after name, coordinates and expiry are already written to the copy, so a
		// bad order still leaves those changes on the copy while the screen stays open.
		try {
			working.routeOrder = Integer.parseInt(routeOrder.getValue().isBlank() ? "0" : routeOrder.getValue().strip());
		} catch (NumberFormatException exception) {
			status = Component.literal("Route order must be a whole number.");
			return;
		}
		// Every non-permanent type is set to expire on a zone change.
		working.expireOnZoneChange = working.type != WaypointType.PERMANENT;
		working.normalize();
		if (id == null) WaypointClientService.service().add(working);
		else WaypointClientService.service().update(id, value -> copyEditable(working, value));
		minecraft.setScreen(parent);
	}

	/**
	 * Copies every field this screen edits, plus zoneKey and reachedRadius.
	 */
	private static void copyEditable(Waypoint source, Waypoint target) {
		target.name = source.name;
		target.x = source.x;
		target.y = source.y;
		target.z = source.z;
		target.type = source.type;
		target.visible = source.visible;
		target.beacon = source.beacon;
		target.tracer = source.tracer;
		target.throughWalls = source.throughWalls;
		target.expiresAt = source.expiresAt;
		target.expireOnZoneChange = source.expireOnZoneChange;
		target.zoneKey = source.zoneKey;
		target.reachedRadius = source.reachedRadius;
		target.color = source.color;
		target.groupId = source.groupId;
		target.routeOrder = source.routeOrder;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		SkyLumeTheme.Palette palette = SkyLumeTheme.forGroup(SkyLumeTheme.Group.GUI);
		// Uses the same geometry as init, so labelX lines up with the fields.
		int w = Math.min(650, width - 24), x0 = (width - w) / 2, labelX = x0 + 20;
		graphics.fill(x0, 16, x0 + w, height - 11, palette.panel);
		graphics.fill(x0 + 2, 18, x0 + w - 2, 47, palette.header);
		// The panel is filled before the widgets are drawn and the text after, so the widgets sit
		// on the panel and the labels sit on top.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(this.font, this.title, width / 2, 27, palette.highlight);
		graphics.text(this.font, Component.literal("Name"), labelX, 54, palette.text, false);
		graphics.text(this.font, Component.literal("Coordinates"), labelX, 99, palette.text, false);
		graphics.text(this.font, Component.literal("Lifetime"), labelX, 144, palette.text, false);
		graphics.text(this.font, Component.literal("Group / route"), labelX, 221, palette.text, false);
		// A non-empty status, set only by a failed save, is drawn in red.
		graphics.centeredText(this.font, status, width / 2, 273, status.getString().isBlank() ? palette.muted : 0xFFFF7777);
		graphics.centeredText(this.font,
				Component.literal("Party and event waypoints expire locally; SkyLume never shares them automatically."),
				width / 2, 292, palette.muted);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	private String ttlSeconds() {
		// Remaining whole seconds, rounded down and clamped to 0 once past. An expiresAt of 0 or
		// less shows "0", meaning no expiry.
		return working.expiresAt <= 0L ? "0" : Long.toString(Math.max(0L, (working.expiresAt - System.currentTimeMillis()) / 1_000L));
	}

	private static String format(double value) {
		// Whole values drop the ".0", so 64.0 shows as "64" and 64.5 stays "64.5".
		return Math.rint(value) == value ? Long.toString(Math.round(value)) : Double.toString(value);
	}

	private static String onOff(boolean value) {
		return value ? "ON" : "OFF";
	}

	private static String display(String value) {
		// Lower-cases, turns underscores into spaces and capitalises the first letter; for
		// example, "PERMANENT" becomes "Permanent".
		String lower = value.toLowerCase(Locale.ROOT).replace('_', ' ');
		return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
	}
}
